/*
 * Holds the header bar and the switch-account button of the activity_logout_account_successed
 * layout as final fields. The Impl subclass finds them by id and passes them to the protected
 * constructor. The static inflate and bind methods obtain it through DataBindingUtil.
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
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_logout_account_successed (root tag layout/activity_logout_account_successed_0). Nothing inflates it; the data-binding mapper lists it.
 */
public abstract class ActivityLogoutAccountSuccessedBinding extends ViewDataBinding {

    /**
     * A HeadBarLayout from this app's widget package, so the view at id headbar must be that
     * class.
     */
    @NonNull
    public final HeadBarLayout headbar;

    @NonNull
    public final Button btnSwitchAccount;

    protected ActivityLogoutAccountSuccessedBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headbar, Button btnSwitchAccount) {
        super(bindingComponent, root, localFieldCount);
        this.headbar = headbar;
        this.btnSwitchAccount = btnSwitchAccount;
    }

    /**
     * attachToRoot true makes the tree a child of root, while false keeps it detached.
     */
    @NonNull
    public static ActivityLogoutAccountSuccessedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_logout_account_successed, root, attachToRoot);
    }

    @NonNull
    public static ActivityLogoutAccountSuccessedBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_logout_account_successed, null, false);
    }

    /**
     * Returns any binding already stored on view, or else makes one from its layout tag.
     */
    public static ActivityLogoutAccountSuccessedBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
