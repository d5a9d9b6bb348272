/*
 * Finds the six views by id, casts them and passes them to the base constructor. One dirty flag
 * records whether a pass is pending. There are no variables, so setVariable accepts nothing and
 * executeBindings only resets the flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout date_filter by id; the layout has no variables or expressions.
 */
public class DateFilterBindingImpl extends DateFilterBinding {

    /**
     * Set to all bits at first and narrowed to 1 by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1;

    /**
     * A view of an unexpected type under one of these ids throws ClassCastException here.
     */
    public DateFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (LinearLayout) root.findViewById(R.id.layout_start_time),
                (TextView) root.findViewById(R.id.tv_start_time),
                (LinearLayout) root.findViewById(R.id.layout_end_time),
                (TextView) root.findViewById(R.id.tv_end_time),
                (Button) root.findViewById(R.id.btn_confirm));
        // Records this binding on root so that bind(root) returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Schedules a pass. Until it runs, hasPendingBindings is true.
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
        // No id is accepted because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag. No view is changed.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
