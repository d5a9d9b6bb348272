/*
 * Connects QuickBindSuccActivity's annotated fields and click handler to the views under a given
 * root view, and undoes that on unbind. The constructor looks up each id, assigns the matching
 * field, and routes clicks on the right title view and the advert image to target.onClick through
 * debouncing listeners. unbind may run only once: it clears the target's fields and detaches both
 * click listeners.
 */
package com.talnerel.wallet.activity.quick_trade.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class QuickBindSuccActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the check at the start of unbind relies on this.
     */
    private QuickBindSuccActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View viewTitleRight;
    private View viewIvAd;

    @UiThread
    public QuickBindSuccActivity_ViewBinding(QuickBindSuccActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail if an id is missing or its view has another type, so the layout
        // and these fields must stay in step.
        target.mTitleLeft = Utils.findRequiredViewAsType(source, R.id.tv_title_left, "field 'mTitleLeft'", ImageView.class);
        target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.tv_title_mid, "field 'mTitleMid'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_title_right, "field 'mTitleRight' and method 'onClick'");
        target.mTitleRight = Utils.castView(view, R.id.tv_title_right, "field 'mTitleRight'", TextView.class);
        viewTitleRight = view;
        // The debouncing listener drops a click that comes too soon after another, so a double tap
        // runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mBindTip = Utils.findRequiredViewAsType(source, R.id.layout_bind_tip, "field 'mBindTip'", TextView.class);
        target.mTimeTip = Utils.findRequiredViewAsType(source, R.id.layout_time_tip, "field 'mTimeTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_ad, "field 'mIvAd' and method 'onClick'");
        target.mIvAd = Utils.castView(view, R.id.iv_ad, "field 'mIvAd'", ImageView.class);
        viewIvAd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickBindSuccActivity target = this.target;
        // A second unbind throws instead of touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleLeft = null;
        target.mTitleMid = null;
        target.mTitleRight = null;
        target.mBindTip = null;
        target.mTimeTip = null;
        target.mIvAd = null;

        viewTitleRight.setOnClickListener(null);
        viewTitleRight = null;
        viewIvAd.setOnClickListener(null);
        viewIvAd = null;
    }
}
