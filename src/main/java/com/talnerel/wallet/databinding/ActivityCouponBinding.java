/*
 * Exposes four views of the activity_coupon layout: a FrameLayout container, a title bar typed as
 * plain View, a RecyclerView and an empty-state TextView. The Impl subclass finds them by id and
 * passes them to the protected constructor. The static methods return that subclass through
 * DataBindingUtil.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_coupon (root tag layout/activity_coupon_0). Shared by CouponActivity (fragmentContainer) and SelectVoucherActivity (title bar, list, empty text).
 */
public abstract class ActivityCouponBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * Plain View, so the title bar may be any view class without a cast.
     */
    @NonNull
    public final View titleBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvEmpty;

    /**
     * Each field is set once here and, being final, never changes.
     */
    protected ActivityCouponBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout fragmentContainer, View titleBar, RecyclerView recyclerView, TextView tvEmpty) {
        super(bindingComponent, root, localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.titleBar = titleBar;
        this.recyclerView = recyclerView;
        this.tvEmpty = tvEmpty;
    }

    @NonNull
    public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_coupon, root, attachToRoot);
    }

    @NonNull
    public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_coupon, null, false);
    }

    /**
     * Reuses a binding already stored on the view when there is one.
     */
    public static ActivityCouponBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
