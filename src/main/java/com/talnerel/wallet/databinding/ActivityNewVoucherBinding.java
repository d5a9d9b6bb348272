/*
 * Holds a header bar, a tab strip and a page container for a voucher screen, filled once by the
 * protected constructor from views the concrete subclass looks up. Instances come from inflate or
 * bind, both routed through DataBindingUtil with this layout's id.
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
 * Binding of layout activity_new_voucher (root tag layout/activity_new_voucher_0). My vouchers by status.
 */
public abstract class ActivityNewVoucherBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Each parameter has a distinct type, so the subclass cannot pass a view in the wrong slot
     * without a compile error.
     */
    protected ActivityNewVoucherBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, TabLayout tabLayout, ViewPager2 viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static ActivityNewVoucherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated root to the given parent; false only borrows the
        // parent's layout params.
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_voucher, root, attachToRoot);
    }

    @NonNull
    public static ActivityNewVoucherBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_voucher, null, false);
    }

    public static ActivityNewVoucherBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
