/*
 * Looks up the five views of act_bind_dev_new by id and casts each to its field type. A single
 * dirty flag is the only state: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout act_bind_dev_new by id; the layout has no variables or expressions.
 */
public class ActBindDevNewBindingImpl extends ActBindDevNewBinding {

    /**
     * -1 counts as dirty until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActBindDevNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Argument order must match the base constructor: btn_bind_device, layout_empty,
        // refresh_layout, rv_device, title_bar.
        super(bindingComponent, root, 0,
                (Button) root.findViewById(R.id.btn_bind_device),
                (LinearLayout) root.findViewById(R.id.layout_empty),
                (SmartRefreshLayout) root.findViewById(R.id.refresh_layout),
                (RecyclerView) root.findViewById(R.id.rv_device),
                (HeadBarLayout) root.findViewById(R.id.title_bar));
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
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
        // No variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldCount is 0, so no observed field exists to report a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
