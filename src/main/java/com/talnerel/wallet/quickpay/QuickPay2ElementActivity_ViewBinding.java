/*
 * Wires the views of a QuickPay2ElementActivity's inflated layout into the activity's fields and
 * detaches them again, following the Butter Knife binding pattern. The constructor looks up each
 * required view by resource id, casts it to the field's type and assigns it. Six of those views
 * also get a debouncing click listener that forwards to the activity's single onClick method. The
 * binding keeps its own references to those six views so unbind can remove their listeners after
 * the activity fields are nulled. Create one binding per inflated layout and call unbind once; a
 * second call throws.
 */
package com.talnerel.wallet.quickpay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.CountDownTimerButton;

public class QuickPay2ElementActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it becomes null once unbind has run, which is how a repeated unbind is
     * detected.
     */
    private QuickPay2ElementActivity target;
    /**
     * The clickable views are kept here, apart from the activity fields, so unbind can still reach
     * them to clear their listeners; each holds the same object cast into the matching activity
     * field.
     */
    private View titleLeftView;
    private View termOfValidityView;
    private View dateTipView;
    private View cvnTipView;
    private View sendCodeView;
    private View nextButtonView;

    @UiThread
    public QuickPay2ElementActivity_ViewBinding(QuickPay2ElementActivity quickPay2ElementActivity, View view) {
        this.target = quickPay2ElementActivity;
        // findRequiredView plus castView is used instead of findRequiredViewAsType wherever the
        // raw View is also needed, to attach a listener and keep it for unbind.
        View findRequiredView = Utils.findRequiredView(view, R.id.titlebar_iv_left, "field 'mTitleLeft' and method 'onClick'");
        quickPay2ElementActivity.mTitleLeft = Utils.castView(findRequiredView, R.id.titlebar_iv_left, "field 'mTitleLeft'", ImageView.class);
        this.titleLeftView = findRequiredView;
        // Every listener here and below calls the same activity onClick, so the activity must tell
        // the views apart by id. The debouncing base class drops repeat clicks arriving in quick
        // succession before doClick runs.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                quickPay2ElementActivity.onClick(view2);
            }
        });
        quickPay2ElementActivity.mTitleMid = Utils.findRequiredViewAsType(view, R.id.tv_center, "field 'mTitleMid'", TextView.class);
        quickPay2ElementActivity.mTvShortcutAmount = Utils.findRequiredViewAsType(view, R.id.tv_quickpaytwo_amount, "field 'mTvShortcutAmount'", TextView.class);
        quickPay2ElementActivity.mTvCreditCardNumber = Utils.findRequiredViewAsType(view, R.id.tv_cc_number, "field 'mTvCreditCardNumber'", TextView.class);
        quickPay2ElementActivity.mTvCreditPhoneNumber = Utils.findRequiredViewAsType(view, R.id.tv_credit_phone_number, "field 'mTvCreditPhoneNumber'", TextView.class);
        View findRequiredView2 = Utils.findRequiredView(view, R.id.tv_cc_validity_item_date, "field 'mTvTermOfValidity' and method 'onClick'");
        // The view is cast to EditText, so the layout must declare an EditText or subclass at this
        // id; it is also made clickable.
        quickPay2ElementActivity.mTvTermOfValidity = Utils.castView(findRequiredView2, R.id.tv_cc_validity_item_date, "field 'mTvTermOfValidity'", EditText.class);
        this.termOfValidityView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                quickPay2ElementActivity.onClick(view2);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.iv_quickpaytwo_dateTip, "field 'mIvDateTip' and method 'onClick'");
        quickPay2ElementActivity.mIvDateTip = Utils.castView(findRequiredView3, R.id.iv_quickpaytwo_dateTip, "field 'mIvDateTip'", ImageView.class);
        this.dateTipView = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                quickPay2ElementActivity.onClick(view2);
            }
        });
        // Bound without a listener; only its value is read by the activity.
        quickPay2ElementActivity.mEtCvn = Utils.findRequiredViewAsType(view, R.id.et_cc_cvn2, "field 'mEtCvn'", EditText.class);
        View findRequiredView4 = Utils.findRequiredView(view, R.id.iv_quickpaytwo_cvnTip, "field 'mIvCvnTip' and method 'onClick'");
        quickPay2ElementActivity.mIvCvnTip = Utils.castView(findRequiredView4, R.id.iv_quickpaytwo_cvnTip, "field 'mIvCvnTip'", ImageView.class);
        this.cvnTipView = findRequiredView4;
        findRequiredView4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                quickPay2ElementActivity.onClick(view2);
            }
        });
        quickPay2ElementActivity.mEtMsgCode = Utils.findRequiredViewAsType(view, R.id.ed_send_code, "field 'mEtMsgCode'", EditText.class);
        View findRequiredView5 = Utils.findRequiredView(view, R.id.tv_send_code, "field 'mTvSendCode' and method 'onClick'");
        // Cast to the app's CountDownTimerButton, so the layout must use that widget at this id;
        // its clicks reach onClick like the others.
        quickPay2ElementActivity.mTvSendCode = Utils.castView(findRequiredView5, R.id.tv_send_code, "field 'mTvSendCode'", CountDownTimerButton.class);
        this.sendCodeView = findRequiredView5;
        findRequiredView5.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                quickPay2ElementActivity.onClick(view2);
            }
        });
        View findRequiredView6 = Utils.findRequiredView(view, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
        quickPay2ElementActivity.mBtnNext = Utils.castView(findRequiredView6, R.id.btn_next, "field 'mBtnNext'", Button.class);
        this.nextButtonView = findRequiredView6;
        findRequiredView6.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view2) {
                quickPay2ElementActivity.onClick(view2);
            }
        });
        // The three RelativeLayout containers are bound without listeners, so clicks on them are
        // not routed to the activity.
        quickPay2ElementActivity.rl_validity = Utils.findRequiredViewAsType(view, R.id.rl_validity, "field 'rl_validity'", RelativeLayout.class);
        quickPay2ElementActivity.rl_cvn2 = Utils.findRequiredViewAsType(view, R.id.rl_cvn2, "field 'rl_cvn2'", RelativeLayout.class);
        quickPay2ElementActivity.rl_msg = Utils.findRequiredViewAsType(view, R.id.rl_msg, "field 'rl_msg'", RelativeLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        // Reading target into a local lets the null check and the field clearing work on one
        // reference while the field itself is being nulled.
        QuickPay2ElementActivity quickPay2ElementActivity = this.target;
        if (quickPay2ElementActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled before the fields so the guard above trips on any later unbind call.
        this.target = null;
        // All fifteen activity view fields are cleared so the activity stops holding the view
        // hierarchy; code reading them after unbind sees null.
        quickPay2ElementActivity.mTitleLeft = null;
        quickPay2ElementActivity.mTitleMid = null;
        quickPay2ElementActivity.mTvShortcutAmount = null;
        quickPay2ElementActivity.mTvCreditCardNumber = null;
        quickPay2ElementActivity.mTvCreditPhoneNumber = null;
        quickPay2ElementActivity.mTvTermOfValidity = null;
        quickPay2ElementActivity.mIvDateTip = null;
        quickPay2ElementActivity.mEtCvn = null;
        quickPay2ElementActivity.mIvCvnTip = null;
        quickPay2ElementActivity.mEtMsgCode = null;
        quickPay2ElementActivity.mTvSendCode = null;
        quickPay2ElementActivity.mBtnNext = null;
        quickPay2ElementActivity.rl_validity = null;
        quickPay2ElementActivity.rl_cvn2 = null;
        quickPay2ElementActivity.rl_msg = null;
        // Listeners are removed through the stored views because the activity fields are already
        // null; each listener captures the activity, so leaving it attached would keep the
        // activity reachable from the view.
        this.titleLeftView.setOnClickListener(null);
        this.titleLeftView = null;
        this.termOfValidityView.setOnClickListener(null);
        this.termOfValidityView = null;
        this.dateTipView.setOnClickListener(null);
        this.dateTipView = null;
        this.cvnTipView.setOnClickListener(null);
        this.cvnTipView = null;
        this.sendCodeView.setOnClickListener(null);
        this.sendCodeView = null;
        this.nextButtonView.setOnClickListener(null);
        this.nextButtonView = null;
    }
}
