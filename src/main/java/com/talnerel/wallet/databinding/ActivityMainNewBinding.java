/*
 * Exposes the bottom navigation bar, the content FrameLayout, and an authentication tip row with
 * its two texts from the activity_main_new layout. The Impl subclass looks up each view and hands
 * it to the protected constructor. The static inflate and bind methods return that subclass
 * through DataBindingUtil.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_main_new (root tag layout/activity_main_new_0).
 */
public abstract class ActivityMainNewBinding extends ViewDataBinding {

    /**
     * A Material BottomNavigationView; the view at bottom_navigation must be that class or the
     * Impl cast fails.
     */
    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final FrameLayout flContent;

    @NonNull
    public final LinearLayout layoutAuthTip;

    @NonNull
    public final TextView tvAuth;

    @NonNull
    public final TextView tvAuthTip;

    /**
     * Views arrive in the order navigation, content, tip row, tvAuth, tvAuthTip, which is the
     * order the Impl passes them.
     */
    protected ActivityMainNewBinding(Object bindingComponent, View root, int localFieldCount, BottomNavigationView bottomNavigation, FrameLayout flContent, LinearLayout layoutAuthTip, TextView tvAuth, TextView tvAuthTip) {
        super(bindingComponent, root, localFieldCount);
        this.bottomNavigation = bottomNavigation;
        this.flContent = flContent;
        this.layoutAuthTip = layoutAuthTip;
        this.tvAuth = tvAuth;
        this.tvAuthTip = tvAuthTip;
    }

    /**
     * The returned binding's getRoot() is the inflated tree, attached to root only when
     * attachToRoot is true.
     */
    @NonNull
    public static ActivityMainNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_main_new, root, attachToRoot);
    }

    @NonNull
    public static ActivityMainNewBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_main_new, null, false);
    }

    public static ActivityMainNewBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
