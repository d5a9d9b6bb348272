/*
 * Builds the authentication-info binding by finding twelve views by id and passing them in the
 * base constructor's order, then tagging the root and flagging a rebind. The rebind writes nothing
 * and only clears the dirty flag. After executePendingBindings, hasPendingBindings reports false
 * until invalidateAll is called again.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.TextView;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout my_authentication_info by id; the layout has no variables or expressions.
 */
public class MyAuthenticationInfoBindingImpl extends MyAuthenticationInfoBinding {

    private long mDirtyFlags = -1;

    public MyAuthenticationInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // head_bar must be a HeadBarLayout, and every other id, btn_bind_settle_card included,
        // must be a TextView. Otherwise the matching cast throws ClassCastException while the
        // binding is built.
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (TextView) root.findViewById(R.id.tv_merchant_code),
                (TextView) root.findViewById(R.id.tv_customer_name),
                (TextView) root.findViewById(R.id.tv_identity_no),
                (TextView) root.findViewById(R.id.tv_address),
                (TextView) root.findViewById(R.id.tv_bank_account_no),
                (TextView) root.findViewById(R.id.tv_open_bank_name),
                (TextView) root.findViewById(R.id.tv_bank_account_name),
                (TextView) root.findViewById(R.id.btn_bind_settle_card),
                (TextView) root.findViewById(R.id.tv_customer_level),
                (TextView) root.findViewById(R.id.tv_daily_limit),
                (TextView) root.findViewById(R.id.tv_day_success_amount));
        // Tagging the root lets DataBindingUtil.bind on the same view return this instance rather
        // than build a second one.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
