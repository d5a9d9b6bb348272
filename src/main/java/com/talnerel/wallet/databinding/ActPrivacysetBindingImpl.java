/*
 * Creates the act_privacyset binding from its three rows under root and then follows the base
 * rebind cycle, which has nothing to set. invalidateAll marks a rebind due and requests it, and
 * executeBindings only clears the mark.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.LinearLayout;

/**
 * Finds the views of layout act_privacyset by id; the layout has no variables or expressions.
 */
public class ActPrivacysetBindingImpl extends ActPrivacysetBinding {

    private long mDirtyFlags = -1;

    public ActPrivacysetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The rows are passed in the order the base constructor declares them: permission,
        // notification, location. Swapping ids here would swap the fields.
        super(bindingComponent, root, 0,
                (LinearLayout) root.findViewById(R.id.ll_privacy_permission),
                (LinearLayout) root.findViewById(R.id.ll_privacy_notification),
                (LinearLayout) root.findViewById(R.id.ll_privacy_location));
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

    /**
     * Rejects every variable id, as the layout declares none.
     */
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
