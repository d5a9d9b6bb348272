/*
 * Gives typed access to the views of a screen with an included title bar, a scroll view, a
 * WebView, an empty-state container and a row of text fields. Callers get an instance only through
 * inflate or bind, which hand the layout id to DataBindingUtil; the concrete subclass finds each
 * view and passes it to the protected constructor, which fills these final fields.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_new_open_device (root tag layout/activity_new_open_device_0): the activation fee of a device. Field names are the ones the code uses.
 */
public abstract class ActivityNewOpenDeviceBinding extends ViewDataBinding {

    /**
     * A nested binding, not a view; the title bar's own children are reached through it.
     */
    @NonNull
    public final IncludeTitleBarBinding idIncludeTitle;

    /**
     * Held as a plain LinearLayout, so anything inside it needs its own lookup.
     */
    @NonNull
    public final LinearLayout includeEmptyView;

    @NonNull
    public final RelativeLayout rlOpenDeviceSnLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView tvAmt1;

    @NonNull
    public final TextView tvOpenDeviceSn;

    @NonNull
    public final TextView tvTotalAmount;

    @NonNull
    public final WebView wvAgree;

    /**
     * TextView appears three times here, so only the argument order decides which view becomes
     * tvAmt1, tvOpenDeviceSn or tvTotalAmount; a swap still compiles.
     */
    protected ActivityNewOpenDeviceBinding(Object bindingComponent, View root, int localFieldCount, IncludeTitleBarBinding idIncludeTitle, LinearLayout includeEmptyView, RelativeLayout rlOpenDeviceSnLayout, ScrollView scrollView, TextView tvAmt1, TextView tvOpenDeviceSn, TextView tvTotalAmount, WebView wvAgree) {
        super(bindingComponent, root, localFieldCount);
        this.idIncludeTitle = idIncludeTitle;
        this.includeEmptyView = includeEmptyView;
        this.rlOpenDeviceSnLayout = rlOpenDeviceSnLayout;
        this.scrollView = scrollView;
        this.tvAmt1 = tvAmt1;
        this.tvOpenDeviceSn = tvOpenDeviceSn;
        this.tvTotalAmount = tvTotalAmount;
        this.wvAgree = wvAgree;
    }

    @NonNull
    public static ActivityNewOpenDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_open_device, root, attachToRoot);
    }

    @NonNull
    public static ActivityNewOpenDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout params have nothing to resolve against, and the
        // root is left detached.
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_open_device, null, false);
    }

    public static ActivityNewOpenDeviceBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
