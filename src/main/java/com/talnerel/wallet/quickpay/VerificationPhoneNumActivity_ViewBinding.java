/*
 * Binds the views of VerificationPhoneNumActivity's layout to its fields and routes clicks to its
 * onClick. The constructor looks up each required view by id and casts it to the field's type. For
 * the title-left view, the send-code button and the next button, it also installs a
 * DebouncingOnClickListener that forwards to target.onClick. unbind reverses this: it nulls the
 * target's fields and detaches the three listeners, and it may be called only once.
 */
package com.talnerel.wallet.quickpay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.CountDownTimerButton;

public class VerificationPhoneNumActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as released, so a second unbind throws.
     */
    private VerificationPhoneNumActivity target;
    /**
     * Clickable views are kept so unbind can remove their listeners; the other bound views need no
     * such reference.
     */
    private View titleLeftView;
    private View sendCodeView;
    private View nextView;

    @UiThread
    public VerificationPhoneNumActivity_ViewBinding(VerificationPhoneNumActivity target, View source) {
        this.target = target;
        // findRequiredView fails when the id is absent from source; the description string names
        // the field and method for that error.
        View view = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeft' and method 'onClick'");
        target.mTitleLeft = Utils.castView(view, R.id.title_left, "field 'mTitleLeft'", ImageView.class);
        this.titleLeftView = view;
        // DebouncingOnClickListener ignores a click that comes right after a previous one. All
        // three views share target.onClick, which has to tell them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'mTitleMid'", TextView.class);
        target.mEtMsgCode = Utils.findRequiredViewAsType(source, R.id.et_msg_code, "field 'mEtMsgCode'", EditText.class);
        View view2 = Utils.findRequiredView(source, R.id.tv_send_code, "field 'mTvSendCode' and method 'onClick'");
        target.mTvSendCode = Utils.castView(view2, R.id.tv_send_code, "field 'mTvSendCode'", CountDownTimerButton.class);
        this.sendCodeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
        target.mBtnNext = Utils.castView(view3, R.id.btn_next, "field 'mBtnNext'", Button.class);
        this.nextView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VerificationPhoneNumActivity verificationPhoneNumActivity = this.target;
        if (verificationPhoneNumActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        verificationPhoneNumActivity.mTitleLeft = null;
        verificationPhoneNumActivity.mTitleMid = null;
        verificationPhoneNumActivity.mEtMsgCode = null;
        verificationPhoneNumActivity.mTvSendCode = null;
        verificationPhoneNumActivity.mBtnNext = null;
        verificationPhoneNumActivity.mTvTip = null;
        // Listeners are removed before the view references are dropped, so the views no longer
        // hold listeners that capture target.
        this.titleLeftView.setOnClickListener(null);
        this.titleLeftView = null;
        this.sendCodeView.setOnClickListener(null);
        this.sendCodeView = null;
        this.nextView.setOnClickListener(null);
        this.nextView = null;
    }
}
