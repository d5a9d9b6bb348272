/*
 * Builds the activity_main_new binding by finding its five views under root and casting each to
 * its field type. The constructor tags root and requests a first rebind. executeBindings only
 * clears mDirtyFlags, which hasPendingBindings reads under the same lock.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Finds the views of layout activity_main_new by id; the layout has no variables or expressions.
 */
public class ActivityMainNewBindingImpl extends ActivityMainNewBinding {

    /**
     * Holds -1 before construction finishes, 1 after invalidateAll, and 0 after executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActivityMainNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The two TextViews come from tv_auth and tv_auth_tip in that order, matching tvAuth and
        // then tvAuthTip.
        super(bindingComponent, root, 0,
                (BottomNavigationView) root.findViewById(R.id.bottom_navigation),
                (FrameLayout) root.findViewById(R.id.fl_content),
                (LinearLayout) root.findViewById(R.id.layout_auth_tip),
                (TextView) root.findViewById(R.id.tv_auth),
                (TextView) root.findViewById(R.id.tv_auth_tip));
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks a rebind as due and asks the base class to schedule it.
     */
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
