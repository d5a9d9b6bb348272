/*
 * Holds the change-password button and the old, new and confirm password fields of the
 * activity_changepassword layout. The password fields are SipEditText from the com.lorvatix
 * library, so the Impl's casts need those views to be that class in the layout. Construction and
 * inflation run through DataBindingUtil, as in the other bindings.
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
import com.lorvatix.mobile.sipedit.SipEditText;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_changepassword (root tag layout/activity_changepassword_0). Field names are the ones the code uses.
 */
public abstract class ActivityChangepasswordBinding extends ViewDataBinding {

    @NonNull
    public final Button btnChangePassword;

    @NonNull
    public final SipEditText etConfirmPassword;

    @NonNull
    public final SipEditText etNewPassword;

    @NonNull
    public final SipEditText etOldPassword;

    /**
     * Parameter order is button, confirm, new, old. The Impl passes views in that same order, so
     * changing the order on one side alone would mix up the password fields.
     */
    protected ActivityChangepasswordBinding(Object bindingComponent, View root, int localFieldCount, Button btnChangePassword, SipEditText etConfirmPassword, SipEditText etNewPassword, SipEditText etOldPassword) {
        super(bindingComponent, root, localFieldCount);
        this.btnChangePassword = btnChangePassword;
        this.etConfirmPassword = etConfirmPassword;
        this.etNewPassword = etNewPassword;
        this.etOldPassword = etOldPassword;
    }

    /**
     * The returned object is the Impl subclass, chosen by DataBindingUtil from the layout.
     */
    @NonNull
    public static ActivityChangepasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_changepassword, root, attachToRoot);
    }

    @NonNull
    public static ActivityChangepasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_changepassword, null, false);
    }

    public static ActivityChangepasswordBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
