/*
 * Concrete switch_customer binding: the constructor finds the three views by id, tags the root and
 * requests a first rebind. Nothing in the layout is bound, so setVariable and onFieldChange return
 * false and executeBindings just clears mDirtyFlags under the object lock.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout switch_customer by id; the layout has no variables or expressions.
 */
public class SwitchCustomerBindingImpl extends SwitchCustomerBinding {

    /**
     * All bits set until invalidateAll sets it to 1; any nonzero value makes hasPendingBindings
     * report true.
     */
    private long mDirtyFlags = -1;

    public SwitchCustomerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Each view is fetched with findViewById from the root; an id absent from the layout
        // leaves null in that field.
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (SmartRefreshLayout) root.findViewById(R.id.refresh_layout),
                (RecyclerView) root.findViewById(R.id.switch_customer_list));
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
