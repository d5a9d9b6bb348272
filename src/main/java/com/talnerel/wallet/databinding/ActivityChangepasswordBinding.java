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
 * Binding of layout activity_changepassword (root tag layout/activity_changepassword_0). Field names a..d are the ones the code uses.
 */
public abstract class ActivityChangepasswordBinding extends ViewDataBinding {

    @NonNull
    public final Button a;

    @NonNull
    public final SipEditText b;

    @NonNull
    public final SipEditText c;

    @NonNull
    public final SipEditText d;

    protected ActivityChangepasswordBinding(Object bindingComponent, View root, int localFieldCount, Button a, SipEditText b, SipEditText c, SipEditText d) {
        super(bindingComponent, root, localFieldCount);
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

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
