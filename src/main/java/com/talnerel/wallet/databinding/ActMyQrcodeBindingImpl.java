/*
 * Finds the three text views of act_my_qrcode by id and casts each to TextView. A single dirty
 * flag is the only state: invalidateAll sets it, executeBindings clears it.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;

/**
 * Finds the views of layout act_my_qrcode by id; the layout has no variables or expressions.
 */
public class ActMyQrcodeBindingImpl extends ActMyQrcodeBinding {

    /**
     * -1 counts as dirty until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActMyQrcodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Order must match the base constructor: tv_merchant_name, tv_amount, tv_lift_time; all
        // three are TextViews, so a swap would still compile.
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.tv_merchant_name),
                (TextView) root.findViewById(R.id.tv_amount),
                (TextView) root.findViewById(R.id.tv_lift_time));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Schedules executeBindings instead of running it at once.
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
        // No variables, so every id is refused.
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
