/*
 * Binds AllServiceFragment's toolbar, the back, title and menu texts, and the refresh layout onto
 * its fields, and routes clicks on the back text to onBack. Each lookup is a required one that
 * fails if the id is missing or the view has the wrong type, so all five fields are set once the
 * constructor returns. unbind undoes this by clearing the fields and the click listener.
 */
package com.talnerel.wallet.main.service;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class AllServiceFragment_ViewBinding implements Unbinder {

    private AllServiceFragment host;

    /**
     * Kept so that unbind can remove the click listener it installed.
     */
    private View clickView;


    @UiThread
    public AllServiceFragment_ViewBinding(final AllServiceFragment target, View view) {
        this.host = target;
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        View view1 = Utils.findRequiredView(view, R.id.tv_left, "field 'mTvLeft' and method 'onBack'");
        target.mTvLeft = Utils.castView(view1, R.id.tv_left, "field 'mTvLeft'", TextView.class);
        this.clickView = view1;
        // A debouncing listener, so repeated quick taps call onBack at most once per debounce.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.mTvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvMenu = Utils.findRequiredViewAsType(view, R.id.tv_menu, "field 'mTvMenu'", TextView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(view, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AllServiceFragment target = this.host;
        // A second unbind throws, because host is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.host = null;

        target.mToolbar = null;
        target.mTvLeft = null;
        target.mTvTitle = null;
        target.mTvMenu = null;
        target.mRefreshLayout = null;

        // Removes the listener so the view no longer calls back into the fragment.
        this.clickView.setOnClickListener(null);
        this.clickView = null;

    }
}
