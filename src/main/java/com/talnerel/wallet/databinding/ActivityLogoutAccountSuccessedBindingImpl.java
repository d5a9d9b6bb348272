/*
 * Creates the binding for activity_logout_account_successed from its two views under root, then
 * follows the base rebind cycle with nothing to set. mDirtyFlags, guarded by this object's lock,
 * says whether a rebind is pending.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.Button;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout activity_logout_account_successed by id; the layout has no variables or expressions.
 */
public class ActivityLogoutAccountSuccessedBindingImpl extends ActivityLogoutAccountSuccessedBinding {

    private long mDirtyFlags = -1;

    public ActivityLogoutAccountSuccessedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The ids btnSwitchAccount and headbar must match the layout exactly as written.
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.headbar),
                (Button) root.findViewById(R.id.btnSwitchAccount));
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
     * Accepts no variable, so every id gets false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flag, since there is nothing to evaluate.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
