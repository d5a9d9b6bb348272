/*
 * Holds typed handles to the layout's views, including a SmartRefreshLayout with a custom
 * MyRefreshHeader, a RecyclerView, a CarouselView, a plain spacer View and a nested binding for an
 * included carousel layout. A concrete subclass finds each view, or builds the nested binding, and
 * passes them to the protected constructor. Callers get an instance through inflate or bind via
 * DataBindingUtil. No variables exist, so adapters, refresh listeners and carousel content are all
 * set by the caller.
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
import com.synnapps.carouselview.CarouselView;
import com.talnerel.wallet.main.home.MyRefreshHeader;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout frag_home (root tag layout/frag_home_0).
 */
public abstract class FragHomeBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    /**
     * The binding registers no refresh listener, so the caller must handle refresh events and
     * finish the refresh.
     */
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final MyRefreshHeader headerLayout;

    @NonNull
    public final LinearLayout headMenuLayout;

    /**
     * This is a binding object, not a view. Reach the included layout's own views through its
     * fields.
     */
    @NonNull
    public final LayoutCarouselViewBinding carouselMsgLayout;

    /**
     * No adapter or layout manager is set here. The caller must supply both before items can show.
     */
    @NonNull
    public final RecyclerView gridRecyclerView;

    @NonNull
    public final CarouselView bannerView;

    /**
     * Typed only as View, so no cast is applied when it is looked up.
     */
    @NonNull
    public final View extraSpaceView;

    /**
     * Types are mixed, including a nested binding in the fifth position. Keep the order in step
     * with the subclass's arguments.
     */
    protected FragHomeBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, SmartRefreshLayout refreshLayout, MyRefreshHeader headerLayout, LinearLayout headMenuLayout, LayoutCarouselViewBinding carouselMsgLayout, RecyclerView gridRecyclerView, CarouselView bannerView, View extraSpaceView) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.refreshLayout = refreshLayout;
        this.headerLayout = headerLayout;
        this.headMenuLayout = headMenuLayout;
        this.carouselMsgLayout = carouselMsgLayout;
        this.gridRecyclerView = gridRecyclerView;
        this.bannerView = bannerView;
        this.extraSpaceView = extraSpaceView;
    }

    /**
     * With a parent, layout parameters come from root. attachToRoot decides whether the view is
     * added to it.
     */
    @NonNull
    public static FragHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.frag_home, root, attachToRoot);
    }

    /**
     * No parent and no attaching. The caller places the returned root view.
     */
    @NonNull
    public static FragHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.frag_home, null, false);
    }

    /**
     * Reuses the binding tagged on view, or creates one from its layout tag.
     */
    public static FragHomeBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
