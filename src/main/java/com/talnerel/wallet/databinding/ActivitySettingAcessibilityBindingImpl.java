/*
 * Finds the image, text and button under one root, ties this binding to that root and schedules a
 * first pass; with no variables, the pass only resets the dirty flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Finds the views of layout activity_setting_acessibility by id; the layout has no variables or expressions.
 */
public class ActivitySettingAcessibilityBindingImpl extends ActivitySettingAcessibilityBinding {

    /**
     * All bits are set, so pending bindings are reported from construction on.
     */
    private long mDirtyFlags = -1;

    public ActivitySettingAcessibilityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (ImageView) root.findViewById(R.id.iv_accessibility_on),
                (TextView) root.findViewById(R.id.tv_accessibility_desc),
                (Button) root.findViewById(R.id.btn_accessibility_switch));
        // The root tag lets DataBindingUtil return this instance rather than build another.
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
        // Every variable id is refused; the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing to 0 makes hasPendingBindings false until the next invalidateAll.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
