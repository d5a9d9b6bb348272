/*
 * Looks up the voucher screen's three views under one root, tags the root with this binding and
 * marks it dirty; the later pass binds nothing and just clears the flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout activity_new_voucher by id; the layout has no variables or expressions.
 */
public class ActivityNewVoucherBindingImpl extends ActivityNewVoucherBinding {

    /**
     * A value of -1 sets every bit, so hasPendingBindings is true before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public ActivityNewVoucherBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (TabLayout) root.findViewById(R.id.tab_layout),
                (ViewPager2) root.findViewById(R.id.view_pager));
        setRootTag(root);
        // Leaves bit 1 set and schedules executeBindings, which resets the flags to 0.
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
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables were registered, so any change notice is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
