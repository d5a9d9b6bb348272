/*
 * Holds a header bar and a WebView for one screen, filled once through the protected constructor
 * by the concrete subclass. inflate and bind route through DataBindingUtil with this layout's id.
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
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_online (root tag layout/activity_online_0).
 */
public abstract class ActivityOnlineBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    /**
     * Only the view is held here; nothing in this binding configures it or loads content into it.
     */
    @NonNull
    public final WebView webView;

    protected ActivityOnlineBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.webView = webView;
    }

    @NonNull
    public static ActivityOnlineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_online, root, attachToRoot);
    }

    @NonNull
    public static ActivityOnlineBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_online, null, false);
    }

    /**
     * Returns a binding already attached to the view, or creates one; not annotated NonNull,
     * unlike both inflate methods.
     */
    public static ActivityOnlineBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
