/*
 * Connects QuickPayInputActivity to its inflated layout. The constructor finds each required view
 * under the source view, casts it to the declared widget type and stores it in the activity's
 * fields. Six clickable views get a debounced listener that forwards to the activity's single
 * onClick, which tells them apart by view id. unbind reverses this once: it nulls the activity's
 * fields and detaches every listener set here. A missing view or a view of the wrong type makes
 * the lookup throw IllegalStateException, with the quoted description string naming the field or
 * method in the message.
 */
package com.talnerel.wallet.quickpay;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.ScInsuranceView;

public class QuickPayInputActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as released, so
     * a second unbind throws.
     */
    private QuickPayInputActivity target;

    /**
     * Each clickable view is kept here, apart from any activity field, so unbind can remove its
     * listener, including on views the activity holds no field for.
     */
    private View viewTitleLeft;
    private View viewPaycard;
    private View viewArrivalMethod;
    private View viewSelectBox;
    private View viewArrivalMethodThink;
    private View viewSettlementCard;

    @UiThread
    public QuickPayInputActivity_ViewBinding(final QuickPayInputActivity target, View source) {
        this.target = target;

        View view;
        // The same view serves both a field and a click binding, so it is fetched once with
        // findRequiredView and then cast, rather than looked up twice.
        view = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeft' and method 'onClick'");
        target.mTitleLeft = Utils.castView(view, R.id.title_left, "field 'mTitleLeft'", ImageView.class);
        viewTitleLeft = view;
        // The debouncing listener drops further clicks until the main thread re-enables it, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'mTitleMid'", TextView.class);
        target.mTitleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'mTitleRight'", TextView.class);
        target.mEtAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'mEtAmount'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_paycard, "field 'mTvPaycard' and method 'onClick'");
        target.mTvPaycard = Utils.castView(view, R.id.tv_paycard, "field 'mTvPaycard'", TextView.class);
        viewPaycard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_arrival_method, "field 'mTvArrivalMethod' and method 'onClick'");
        target.mTvArrivalMethod = Utils.castView(view, R.id.tv_arrival_method, "field 'mTvArrivalMethod'", TextView.class);
        viewArrivalMethod = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvSettlementCard = Utils.findRequiredViewAsType(source, R.id.tv_settlement_card, "field 'mTvSettlementCard'", TextView.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
        target.mScinsuranceView = Utils.findRequiredViewAsType(source, R.id.scinsurance_view, "field 'mScinsuranceView'", ScInsuranceView.class);
        target.viewKeyboard = Utils.findRequiredViewAsType(source, R.id.view_keyboard, "field 'viewKeyboard'", AmountKeyboardView.class);
        view = Utils.findRequiredView(source, R.id.iv_select_box, "field 'ivSelectBox' and method 'onClick'");
        target.ivSelectBox = Utils.castView(view, R.id.iv_select_box, "field 'ivSelectBox'", ImageView.class);
        viewSelectBox = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvIsAgree = Utils.findRequiredViewAsType(source, R.id.tv_isagree, "field 'tvIsAgree'", TextView.class);
        target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
        target.bankNameTv = Utils.findRequiredViewAsType(source, R.id.tv_settlement_cardname, "field 'bankNameTv'", TextView.class);
        target.rlArray = Utils.findRequiredViewAsType(source, R.id.rl_array, "field 'rlArray'", RelativeLayout.class);
        // These last two views have no field in the activity; they are looked up only to attach
        // the click listener, yet a layout without them still fails the binding.
        view = Utils.findRequiredView(source, R.id.tv_arrival_method_think, "method 'onClick'");
        viewArrivalMethodThink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rel_settlement_card, "method 'onClick'");
        viewSettlementCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickPayInputActivity target = this.target;
        // Keeps the one-shot contract: bindings exist only between construction and the first
        // unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first so this binding no longer keeps the activity
        // reachable.
        this.target = null;

        target.mTitleLeft = null;
        target.mTitleMid = null;
        target.mTitleRight = null;
        target.mEtAmount = null;
        target.mTvPaycard = null;
        target.mTvArrivalMethod = null;
        target.mTvSettlementCard = null;
        target.mRootView = null;
        target.mScinsuranceView = null;
        target.viewKeyboard = null;
        target.ivSelectBox = null;
        target.tvIsAgree = null;
        target.llTips = null;
        target.bankNameTv = null;
        target.rlArray = null;

        // Each anonymous listener captures the activity, so listeners are cleared to stop the
        // views from holding it after unbind.
        viewTitleLeft.setOnClickListener(null);
        viewTitleLeft = null;
        viewPaycard.setOnClickListener(null);
        viewPaycard = null;
        viewArrivalMethod.setOnClickListener(null);
        viewArrivalMethod = null;
        viewSelectBox.setOnClickListener(null);
        viewSelectBox = null;
        viewArrivalMethodThink.setOnClickListener(null);
        viewArrivalMethodThink = null;
        viewSettlementCard.setOnClickListener(null);
        viewSettlementCard = null;
    }
}
