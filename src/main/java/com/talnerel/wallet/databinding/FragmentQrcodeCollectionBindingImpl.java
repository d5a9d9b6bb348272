/*
 * Builds the collection-page binding by looking up four view ids in the inflated root and handing
 * each found view to every field name that shares it. It then tags the root and marks itself
 * dirty. A rebind only clears the dirty flag, because there is nothing to compute or write to the
 * views.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout fragment_qrcode_collection by id; the layout has no variables or expressions.
 */
public class FragmentQrcodeCollectionBindingImpl extends FragmentQrcodeCollectionBinding {

    /**
     * Starts with every bit set. The constructor's invalidateAll then sets it to 1, and
     * executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1;

    public FragmentQrcodeCollectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // tv_date fills both tvDate and tvTime, and empty_view fills three fields. For example,
        // emptyView.setVisibility(View.GONE) also hides the view that layoutEmpty and
        // emptyContainer point to. A view of another class at any id throws ClassCastException
        // here.
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.tv_date),
                (TextView) root.findViewById(R.id.tv_date),
                (SmartRefreshLayout) root.findViewById(R.id.refresh_layout),
                (SmartRefreshLayout) root.findViewById(R.id.refresh_layout),
                (LinearLayout) root.findViewById(R.id.empty_view),
                (LinearLayout) root.findViewById(R.id.empty_view),
                (LinearLayout) root.findViewById(R.id.empty_view),
                (RecyclerView) root.findViewById(R.id.recycler_view),
                (RecyclerView) root.findViewById(R.id.recycler_view));
        // Tagging the root lets a later bind on the same view return this instance instead of
        // building another.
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
