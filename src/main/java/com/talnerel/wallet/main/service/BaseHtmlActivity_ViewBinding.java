/*
 * Binds BaseHtmlActivity's root_view LinearLayout onto mRootView with a required lookup, which
 * fails if the id is missing or the view is another type. unbind sets the field back to null, and
 * calling it a second time throws.
 */
package com.talnerel.wallet.main.service;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class BaseHtmlActivity_ViewBinding implements Unbinder {

    private BaseHtmlActivity host;


    @UiThread
    public BaseHtmlActivity_ViewBinding(final BaseHtmlActivity target, View view) {
        this.host = target;
        target.mRootView = Utils.findRequiredViewAsType(view, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseHtmlActivity target = this.host;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // host is cleared first, so a second unbind call fails on the check above.
        this.host = null;

        target.mRootView = null;

    }
}
