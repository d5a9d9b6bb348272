/*
 * Wires the views of one inflated root into the binding: seven are found by id and cast, and the
 * included title gets its own binding. Then the root is tagged and a first pass is scheduled. The
 * layout binds no data, so that pass only resets the dirty flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Finds the views of layout activity_new_open_device by id; the layout has no variables or expressions.
 */
public class ActivityNewOpenDeviceBindingImpl extends ActivityNewOpenDeviceBinding {

    /**
     * All bits are set at first; invalidateAll in the constructor lowers the flags to 1, and
     * executeBindings lowers them to 0.
     */
    private long mDirtyFlags = -1;

    public ActivityNewOpenDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                new IncludeTitleBarBinding(root.findViewById(R.id.id_include_title)),
                (LinearLayout) root.findViewById(R.id.include_empty_view),
                (RelativeLayout) root.findViewById(R.id.rl_open_device_sn_layout),
                (ScrollView) root.findViewById(R.id.scroll_view),
                (TextView) root.findViewById(R.id.tv_amt1),
                (TextView) root.findViewById(R.id.tv_open_device_sn),
                (TextView) root.findViewById(R.id.tv_total_amount),
                (WebView) root.findViewById(R.id.wv_agree));
        // Attaches this instance to the root, so bind or getBinding on that view later returns it.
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
