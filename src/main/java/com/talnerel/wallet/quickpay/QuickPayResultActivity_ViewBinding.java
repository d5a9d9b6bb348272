/*
 * Connects QuickPayResultActivity to its layout. The constructor looks up nine required views and
 * casts them into the activity's fields. Three of them also get a debounced listener that forwards
 * to the activity's onClick. unbind runs once, nulling those fields and removing the three
 * listeners; calling it again throws IllegalStateException. A missing view or wrong widget type
 * fails the lookup with IllegalStateException naming the quoted field.
 */
package com.talnerel.wallet.quickpay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class QuickPayResultActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind; unbind uses the null value to reject a second
     * call.
     */
    private QuickPayResultActivity target;

    /**
     * Kept only so unbind can detach the listeners installed on these three views.
     */
    private View viewTitleRight;
    private View viewTipMsg;
    private View viewModifyCardInfo;

    @UiThread
    public QuickPayResultActivity_ViewBinding(final QuickPayResultActivity target, View source) {
        this.target = target;

        View view;
        // titlebar_left gets no click binding here; the activity only hides it.
        target.mTitleLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'mTitleLeft'", ImageView.class);
        target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.titlebar_mid, "field 'mTitleMid'", TextView.class);
        view = Utils.findRequiredView(source, R.id.titlebar_right, "field 'mTitleRight' and method 'onClick'");
        target.mTitleRight = Utils.castView(view, R.id.titlebar_right, "field 'mTitleRight'", TextView.class);
        viewTitleRight = view;
        // Debounced: a second tap before the main thread re-enables clicks is dropped, so a double
        // tap on the title's right text finishes the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mIvResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'mIvResult'", ImageView.class);
        target.mTvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mTvResult'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_tip_msg, "field 'mTvTipMsg' and method 'onClick'");
        target.mTvTipMsg = Utils.castView(view, R.id.tv_tip_msg, "field 'mTvTipMsg'", TextView.class);
        viewTipMsg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_modify_cardinfo, "field 'mBtnModifyCardInfo' and method 'onClick'");
        target.mBtnModifyCardInfo = Utils.castView(view, R.id.btn_modify_cardinfo, "field 'mBtnModifyCardInfo'", Button.class);
        viewModifyCardInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ad = Utils.findRequiredViewAsType(source, R.id.ad, "field 'ad'", ImageView.class);
        // bannerContainer is typed as a plain ViewGroup, so any container at that id satisfies the
        // cast.
        target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'bannerContainer'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickPayResultActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleLeft = null;
        target.mTitleMid = null;
        target.mTitleRight = null;
        target.mIvResult = null;
        target.mTvResult = null;
        target.mTvTipMsg = null;
        target.mBtnModifyCardInfo = null;
        target.ad = null;
        target.bannerContainer = null;

        // Each listener captures the activity, so they are removed to stop the views from holding
        // it after unbind.
        viewTitleRight.setOnClickListener(null);
        viewTitleRight = null;
        viewTipMsg.setOnClickListener(null);
        viewTipMsg = null;
        viewModifyCardInfo.setOnClickListener(null);
        viewModifyCardInfo = null;
    }
}
