/*
 * Wires a dialog's views into its fields and its click handling, in Butter Knife style. The
 * constructor looks up each required view by id in the inflated source and casts it into the
 * matching field on the target. Clicks on the close icon and on the countdown text both go to the
 * target's single onClick. unbind undoes all of this and may run only once.
 */
package com.talnerel.wallet.widget.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

public class LogoutAuthSmsDialog_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value is what marks the bindings as already released.
     */
    private LogoutAuthSmsDialog target;

    /**
     * Kept only so unbind can detach the click listener installed here.
     */
    private View closeView;
    private View countDownView;

    @UiThread
    public LogoutAuthSmsDialog_ViewBinding(LogoutAuthSmsDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description if the layout lacks the id, so a renamed id
        // shows up as an error naming the field and the method.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onClick'");
        target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        closeView = view;
        // Debounced, so a second tap in the same frame is dropped; both clickable views share
        // target.onClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mTvPhone'", TextView.class);
        target.mVerifyCodeView = Utils.findRequiredViewAsType(source, R.id.et_veri_code, "field 'mVerifyCodeView'", VerifyCodeView.class);
        view = Utils.findRequiredView(source, R.id.tv_sms_count_down, "field 'mTvCountDown' and method 'onClick'");
        target.mTvCountDown = Utils.castView(view, R.id.tv_sms_count_down, "field 'mTvCountDown'", TextView.class);
        countDownView = view;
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
        // The local copy lets the field be cleared right after the guard while the target can
        // still be reached for nulling its views.
        LogoutAuthSmsDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvClose = null;
        target.mTvPhone = null;
        target.mVerifyCodeView = null;
        target.mTvCountDown = null;

        // Listeners are removed before the references are dropped, so these views stop calling
        // into a released target.
        closeView.setOnClickListener(null);
        closeView = null;
        countDownView.setOnClickListener(null);
        countDownView = null;
    }
}
