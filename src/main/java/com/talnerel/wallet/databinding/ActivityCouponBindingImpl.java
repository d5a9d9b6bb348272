/*
 * Creates the activity_coupon binding from its four views and then runs an empty rebind cycle.
 * invalidateAll and executeBindings share mDirtyFlags under the object's lock.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout activity_coupon by id; the layout has no variables or expressions.
 */
public class ActivityCouponBindingImpl extends ActivityCouponBinding {

    private long mDirtyFlags = -1;

    public ActivityCouponBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The ids mix camel case and underscores and must match the layout as written. title_bar
        // has no cast because its field is a plain View.
        super(bindingComponent, root, 0,
                (FrameLayout) root.findViewById(R.id.fragmentContainer),
                root.findViewById(R.id.title_bar),
                (RecyclerView) root.findViewById(R.id.recyclerView),
                (TextView) root.findViewById(R.id.tv_empty));
        // Stores this binding on root, where DataBindingUtil.bind and getBinding read it back.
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

    /**
     * No observed fields exist, so no change ever calls for a rebind.
     */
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
