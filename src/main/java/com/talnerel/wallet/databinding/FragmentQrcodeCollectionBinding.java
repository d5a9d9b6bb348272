/*
 * Holds the views of one collection-records page as final fields, which are filled once when the
 * subclass is built. Instances come from the inflate methods, which inflate layout
 * fragment_qrcode_collection through DataBindingUtil, or from bind on a root that is already
 * inflated. Callers then work with the fields directly.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout fragment_qrcode_collection (root tag layout/fragment_qrcode_collection_0). One page of collection records.
 * The three record fragments name the same views differently (tvDate/tvTime,
 *  refreshLayout/smartRefreshLayout, emptyView/emptyContainer/layoutEmpty, recyclerView/rvList):
 *  each name is a field on the one view.
 */
public abstract class FragmentQrcodeCollectionBinding extends ViewDataBinding {

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;

    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final LinearLayout emptyContainer;

    @NonNull
    public final LinearLayout layoutEmpty;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RecyclerView rvList;

    /**
     * Only stores the views it is given. Because the fields are final, the view each name points
     * to is fixed here for the binding's lifetime, however the subclass chose to pass them.
     */
    protected FragmentQrcodeCollectionBinding(Object bindingComponent, View root, int localFieldCount, TextView tvDate, TextView tvTime, SmartRefreshLayout refreshLayout, SmartRefreshLayout smartRefreshLayout, LinearLayout emptyView, LinearLayout emptyContainer, LinearLayout layoutEmpty, RecyclerView recyclerView, RecyclerView rvList) {
        super(bindingComponent, root, localFieldCount);
        this.tvDate = tvDate;
        this.tvTime = tvTime;
        this.refreshLayout = refreshLayout;
        this.smartRefreshLayout = smartRefreshLayout;
        this.emptyView = emptyView;
        this.emptyContainer = emptyContainer;
        this.layoutEmpty = layoutEmpty;
        this.recyclerView = recyclerView;
        this.rvList = rvList;
    }

    /**
     * With attachToRoot true, the inflated tree is added to root; with false, root only supplies
     * layout parameters for the top view.
     */
    @NonNull
    public static FragmentQrcodeCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_qrcode_collection, root, attachToRoot);
    }

    /**
     * A null parent leaves the top element's layout_ attributes unresolved and the view
     * unattached, so the caller must add it to a container itself.
     */
    @NonNull
    public static FragmentQrcodeCollectionBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_qrcode_collection, null, false);
    }

    /**
     * Returns the binding already tagged on view, or makes one for an untagged root. The result is
     * cast to this type on return, so a view of another layout throws ClassCastException here.
     */
    public static FragmentQrcodeCollectionBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
