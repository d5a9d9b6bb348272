/*
 * Looks up the eight quota text views by their own ids in the constructor, in the order the base
 * constructor expects. It then tags the root and marks itself dirty. executeBindings later only
 * clears the mark.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;

/**
 * Finds the views of layout layout_quota_detail_v7 by id; the layout has no variables or expressions.
 */
public class LayoutQuotaDetailV7BindingImpl extends LayoutQuotaDetailV7Binding {

    private long mDirtyFlags = -1;

    public LayoutQuotaDetailV7BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Each id goes to the field of the matching name; for example, tv_quota_t0 goes to
        // tvQuotaT0. Since every argument is a TextView, a reordered line would still compile but
        // fill the wrong field. A view of another class at any id throws ClassCastException.
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.tv_quota_magnetic),
                (TextView) root.findViewById(R.id.tv_quota_credit_single),
                (TextView) root.findViewById(R.id.tv_quota_credit_card_daily),
                (TextView) root.findViewById(R.id.tv_quota_credit_cus_daily),
                (TextView) root.findViewById(R.id.tv_quota_debit_single),
                (TextView) root.findViewById(R.id.tv_quota_debit_card_daily),
                (TextView) root.findViewById(R.id.tv_quota_debit_cus_daily),
                (TextView) root.findViewById(R.id.tv_quota_t0));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 counts as pending just as -1 did, since hasPendingBindings only tests for nonzero.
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
