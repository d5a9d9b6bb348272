/*
 * Exposes a refresh container, a list and an empty-state container of layout fragment_voucher as
 * final fields. inflate creates the tree through DataBindingUtil, and bind returns the binding for
 * a tree that is already inflated. Callers then use the fields directly.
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
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout fragment_voucher (root tag layout/fragment_voucher_0). Vouchers of one status.
 */
public abstract class FragmentVoucherBinding extends ViewDataBinding {

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout emptyLayout;

    /**
     * Stores the three views unchanged. Being final, they cannot be swapped later.
     */
    protected FragmentVoucherBinding(Object bindingComponent, View root, int localFieldCount, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, LinearLayout emptyLayout) {
        super(bindingComponent, root, localFieldCount);
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    @NonNull
    public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_voucher, root, attachToRoot);
    }

    /**
     * A null parent leaves the root's layout_ attributes unresolved and the view unattached.
     */
    @NonNull
    public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_voucher, null, false);
    }

    public static FragmentVoucherBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
