/*
 * Holds an image, a description text and a switch button, stored once by the protected constructor
 * from views the concrete subclass finds by id. inflate and bind route through DataBindingUtil
 * with this layout's id.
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
import android.widget.ImageView;
import android.widget.TextView;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_setting_acessibility (root tag layout/activity_setting_acessibility_0). Nothing inflates it; the data-binding mapper lists it.
 */
public abstract class ActivitySettingAcessibilityBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivAccessibilityOn;

    @NonNull
    public final TextView tvAccessibilityDesc;

    @NonNull
    public final Button btnAccessibilitySwitch;

    /**
     * The three parameters have distinct view types, so the compiler checks the subclass's
     * argument order.
     */
    protected ActivitySettingAcessibilityBinding(Object bindingComponent, View root, int localFieldCount, ImageView ivAccessibilityOn, TextView tvAccessibilityDesc, Button btnAccessibilitySwitch) {
        super(bindingComponent, root, localFieldCount);
        this.ivAccessibilityOn = ivAccessibilityOn;
        this.tvAccessibilityDesc = tvAccessibilityDesc;
        this.btnAccessibilitySwitch = btnAccessibilitySwitch;
    }

    @NonNull
    public static ActivitySettingAcessibilityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // A given parent supplies the root's layout params; attachToRoot true also adds the root
        // to that parent.
        return DataBindingUtil.inflate(inflater, R.layout.activity_setting_acessibility, root, attachToRoot);
    }

    @NonNull
    public static ActivitySettingAcessibilityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the returned root is detached and the caller must place it.
        return DataBindingUtil.inflate(inflater, R.layout.activity_setting_acessibility, null, false);
    }

    /**
     * Reuses a binding already on the view; otherwise creates one from the view's layout tag.
     */
    public static ActivitySettingAcessibilityBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
