/*
 * Makes the activity_logout_account binding from its three views under root and runs an empty
 * rebind cycle. Only mDirtyFlags changes: invalidateAll sets it and executeBindings clears it.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.Button;
import android.widget.TextView;

/**
 * Finds the views of layout activity_logout_account by id; the layout has no variables or expressions.
 */
public class ActivityLogoutAccountBindingImpl extends ActivityLogoutAccountBinding {

    private long mDirtyFlags = -1;

    public ActivityLogoutAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.phone_text),
                (Button) root.findViewById(R.id.btn_submit),
                (Button) root.findViewById(R.id.btn_cancel));
        // Stores this binding on root so that DataBindingUtil.bind(root) returns it later.
        setRootTag(root);
        // Triggers the first rebind, which is empty.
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
     * Returns false for every id, since the layout has no variables to set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * No observables are tracked, because localFieldCount is 0.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the flag under the lock; nothing is written to the views.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
