/*
 * Holds typed references to a title bar, a tab strip and a page container, so callers skip
 * repeated id lookups. Instances come only from the static methods, which pass the layout id to
 * DataBindingUtil; the concrete subclass then hands the found views to the protected constructor,
 * which stores each one once.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_make_collections_records (root tag layout/activity_make_collections_records_0). The collection records: title bar, tabs, pages.
 */
public abstract class ActivityMakeCollectionsRecordsBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout titleBar;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 vpContent;

    /**
     * The subclass passes the views in this exact order; each of the three has a distinct type, so
     * a swap would not compile.
     */
    protected ActivityMakeCollectionsRecordsBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout titleBar, TabLayout tabLayout, ViewPager2 vpContent) {
        super(bindingComponent, root, localFieldCount);
        this.titleBar = titleBar;
        this.tabLayout = tabLayout;
        this.vpContent = vpContent;
    }

    @NonNull
    public static ActivityMakeCollectionsRecordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // A non-null parent supplies layout params for the root; attachToRoot true also adds the
        // root to that parent.
        return DataBindingUtil.inflate(inflater, R.layout.activity_make_collections_records, root, attachToRoot);
    }

    @NonNull
    public static ActivityMakeCollectionsRecordsBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_make_collections_records, null, false);
    }

    /**
     * Returns the binding already stored on the view, or builds one if the view came from this
     * layout; unlike inflate, the result is not marked NonNull.
     */
    public static ActivityMakeCollectionsRecordsBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
