/*
 * Builds the change-password binding by looking up the button and three password fields under
 * root, each cast to its declared class. It follows the base rebind cycle with no values to write:
 * the constructor tags root and invalidates, and executeBindings clears the flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.Button;
import com.lorvatix.mobile.sipedit.SipEditText;

/**
 * Finds the views of layout activity_changepassword by id; the layout has no variables or expressions.
 */
public class ActivityChangepasswordBindingImpl extends ActivityChangepasswordBinding {

    private long mDirtyFlags = -1;

    public ActivityChangepasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Views are found in the order button, confirm, new, old, matching the base constructor. A
        // view of another class at any of these ids throws ClassCastException here.
        super(bindingComponent, root, 0,
                (Button) root.findViewById(R.id.btn_change_password),
                (SipEditText) root.findViewById(R.id.et_confirm_password),
                (SipEditText) root.findViewById(R.id.et_new_password),
                (SipEditText) root.findViewById(R.id.et_old_password));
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

    /**
     * Runs inside executePendingBindings, and its only work is clearing the flag.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
