/*
 * Finds the tab strip and page container under one root, ties this binding to that root and
 * requests a first pass, which only clears the dirty flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

/**
 * Finds the views of layout activity_notify_manager by id; the layout has no variables or expressions.
 */
public class ActivityNotifyManagerBindingImpl extends ActivityNotifyManagerBinding {

    /**
     * All bits are set at the start; hasPendingBindings stays true until executeBindings zeroes
     * them.
     */
    private long mDirtyFlags = -1;

    public ActivityNotifyManagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (TabLayout) root.findViewById(R.id.tab_layout),
                (ViewPager2) root.findViewById(R.id.view_pager2));
        // Tags the root, so DataBindingUtil.bind on it later returns this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The lock guards the flag against a concurrent executeBindings; requestRebind follows
            // outside the lock.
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
        // Any variable id is refused; the layout declares none.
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
