/*
 * Builds the settings binding from one inflated root: each view is found by id and cast, the root
 * is tagged with this instance, and a first pass is scheduled. No data is bound, so that pass only
 * clears the dirty flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.Button;
import com.talnerel.wallet.widget.ExtendView;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout activity_setting by id; the layout has no variables or expressions.
 */
public class ActivitySettingBindingImpl extends ActivitySettingBinding {

    /**
     * Starts with all bits set, so a pending pass shows from construction on.
     */
    private long mDirtyFlags = -1;

    public ActivitySettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The order follows the ExtendView slots of the parent constructor one by one; a shifted
        // id still compiles but wires the wrong row.
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (ExtendView) root.findViewById(R.id.ev_pwd_change),
                (ExtendView) root.findViewById(R.id.privacy_set),
                root.findViewById(R.id.divider),
                (ExtendView) root.findViewById(R.id.accessibility_set),
                (ExtendView) root.findViewById(R.id.ev_check_update),
                (ExtendView) root.findViewById(R.id.ev_about),
                (ExtendView) root.findViewById(R.id.ev_change_environment),
                (ExtendView) root.findViewById(R.id.ev_logout_account),
                (Button) root.findViewById(R.id.btn_logout));
        // Stores this binding on the root, so a later bind or getBinding returns it.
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
