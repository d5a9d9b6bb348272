/*
 * Holds a tab strip and a page container, with no header bar in this layout, filled once by the
 * protected constructor. inflate and bind pass this layout's id to DataBindingUtil, which builds
 * the concrete subclass.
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
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_notify_manager (root tag layout/activity_notify_manager_0).
 */
public abstract class ActivityNotifyManagerBinding extends ViewDataBinding {

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager2;

    /**
     * localFieldCount is whatever the subclass passes; its constructor gives 0, so nothing is
     * observed.
     */
    protected ActivityNotifyManagerBinding(Object bindingComponent, View root, int localFieldCount, TabLayout tabLayout, ViewPager2 viewPager2) {
        super(bindingComponent, root, localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager2 = viewPager2;
    }

    @NonNull
    public static ActivityNotifyManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_notify_manager, root, attachToRoot);
    }

    @NonNull
    public static ActivityNotifyManagerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching; the caller places the returned root itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_notify_manager, null, false);
    }

    /**
     * Reuses a binding already on the view if there is one.
     */
    public static ActivityNotifyManagerBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
