/*
 * Gives the system and campaign notification pages one binding type over layout
 * fragment_system_notify, exposing a refresh container, a list and an empty-state container as
 * final fields. Callers obtain it from inflate, or from bind on a root that is already inflated,
 * and then drive the views directly, since nothing is bound from data.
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
 * Binding of layout fragment_system_notify (root tag layout/fragment_system_notify_0). The system and campaign pages name the same three views differently; both names are kept.
 */
public abstract class FragmentSystemNotifyBinding extends ViewDataBinding {

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;

    @NonNull
    public final RecyclerView rvContent;

    @NonNull
    public final RecyclerView containerMessageList;

    @NonNull
    public final LinearLayout empty;

    @NonNull
    public final LinearLayout layoutNoMessage;

    /**
     * Each pair of parameters is stored as given. A page using one name and a page using the other
     * reach the same view only because the subclass passes the same object twice.
     */
    protected FragmentSystemNotifyBinding(Object bindingComponent, View root, int localFieldCount, SmartRefreshLayout refreshLayout, SmartRefreshLayout smartRefreshLayout, RecyclerView rvContent, RecyclerView containerMessageList, LinearLayout empty, LinearLayout layoutNoMessage) {
        super(bindingComponent, root, localFieldCount);
        this.refreshLayout = refreshLayout;
        this.smartRefreshLayout = smartRefreshLayout;
        this.rvContent = rvContent;
        this.containerMessageList = containerMessageList;
        this.empty = empty;
        this.layoutNoMessage = layoutNoMessage;
    }

    /**
     * attachToRoot decides whether the inflated tree is added to root, or whether root only
     * provides layout parameters for the top view.
     */
    @NonNull
    public static FragmentSystemNotifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_system_notify, root, attachToRoot);
    }

    @NonNull
    public static FragmentSystemNotifyBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_system_notify, null, false);
    }

    /**
     * Returns the existing binding for a tagged root, or builds one. The result is cast on return,
     * so a view of another layout throws ClassCastException here.
     */
    public static FragmentSystemNotifyBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
