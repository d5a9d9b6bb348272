/*
 * Exposes the three LinearLayout rows of the act_privacyset layout as final fields.
 * ActPrivacysetBindingImpl fills them through the protected constructor, and inflate and bind
 * obtain that subclass from DataBindingUtil.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout act_privacyset (root tag layout/act_privacyset_0). Field names are the ones the code uses.
 */
public abstract class ActPrivacysetBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout llPrivacyPermission;

    @NonNull
    public final LinearLayout llPrivacyNotification;

    @NonNull
    public final LinearLayout llPrivacyLocation;

    /**
     * Keeps each row reference as given, without checking for null.
     */
    protected ActPrivacysetBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout llPrivacyPermission, LinearLayout llPrivacyNotification, LinearLayout llPrivacyLocation) {
        super(bindingComponent, root, localFieldCount);
        this.llPrivacyPermission = llPrivacyPermission;
        this.llPrivacyNotification = llPrivacyNotification;
        this.llPrivacyLocation = llPrivacyLocation;
    }

    /**
     * With a non-null root and attachToRoot false, the new tree takes root's layout parameters but
     * stays detached.
     */
    @NonNull
    public static ActPrivacysetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.act_privacyset, root, attachToRoot);
    }

    /**
     * Same as the three-argument form with a null parent.
     */
    @NonNull
    public static ActPrivacysetBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.act_privacyset, null, false);
    }

    /**
     * Works on a view already inflated from act_privacyset, reusing any binding stored on it.
     */
    public static ActPrivacysetBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
