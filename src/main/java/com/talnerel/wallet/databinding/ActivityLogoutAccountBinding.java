/*
 * Groups the phone text and the submit and cancel buttons of the activity_logout_account layout as
 * final fields. The Impl subclass finds them by id and hands them to the protected constructor.
 * inflate and bind return that subclass through DataBindingUtil.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.Button;
import android.widget.TextView;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_logout_account (root tag layout/activity_logout_account_0). Nothing inflates it; the data-binding mapper lists it.
 */
public abstract class ActivityLogoutAccountBinding extends ViewDataBinding {

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final Button btnCancel;

    /**
     * The order is phone text, submit, cancel, and the Impl must pass views in this order.
     */
    protected ActivityLogoutAccountBinding(Object bindingComponent, View root, int localFieldCount, TextView phoneText, Button btnSubmit, Button btnCancel) {
        super(bindingComponent, root, localFieldCount);
        this.phoneText = phoneText;
        this.btnSubmit = btnSubmit;
        this.btnCancel = btnCancel;
    }

    @NonNull
    public static ActivityLogoutAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_logout_account, root, attachToRoot);
    }

    /**
     * Same as the three-argument form with no parent and no attaching.
     */
    @NonNull
    public static ActivityLogoutAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_logout_account, null, false);
    }

    /**
     * The view must be the root of an inflated activity_logout_account tree.
     */
    public static ActivityLogoutAccountBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
