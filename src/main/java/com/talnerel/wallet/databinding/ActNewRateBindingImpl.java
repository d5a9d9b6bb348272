/*
 * Sets up the act_new_rate binding and then runs the base class's rebind cycle, which has nothing
 * to write. mDirtyFlags records whether a rebind is due: invalidateAll sets it and schedules one,
 * executeBindings clears it, and hasPendingBindings reads it, all under the same lock.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout act_new_rate by id; the layout has no variables or expressions.
 */
public class ActNewRateBindingImpl extends ActNewRateBinding {

    /**
     * Starts at -1, with every bit set, so a pending rebind is reported even before the
     * constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public ActNewRateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Each id must exist under root, since findViewById returns null otherwise. A view of
        // another class at a cast id throws ClassCastException.
        super(bindingComponent, root, 0,
                root.findViewById(R.id.cl_face_alipay),
                root.findViewById(R.id.cl_face_wx),
                root.findViewById(R.id.cl_quick),
                root.findViewById(R.id.cl_union_debit),
                (HeadBarLayout) root.findViewById(R.id.head),
                root.findViewById(R.id.ll_pos),
                (LinearLayout) root.findViewById(R.id.ll_pos_title),
                (LinearLayout) root.findViewById(R.id.ll_value),
                (RelativeLayout) root.findViewById(R.id.rl_web_view),
                (TextView) root.findViewById(R.id.tv_desc),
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
