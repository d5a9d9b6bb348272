/*
 * Looks up the header bar and WebView under one root, stores this binding on the root and
 * schedules a pass that binds nothing and only clears the dirty flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.webkit.WebView;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout activity_online by id; the layout has no variables or expressions.
 */
public class ActivityOnlineBindingImpl extends ActivityOnlineBinding {

    /**
     * A value of -1 marks every bit dirty until the constructor's invalidateAll sets 1 and
     * executeBindings sets 0.
     */
    private long mDirtyFlags = -1;

    public ActivityOnlineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (WebView) root.findViewById(R.id.web_view));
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
        // No observable fields exist, so changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
