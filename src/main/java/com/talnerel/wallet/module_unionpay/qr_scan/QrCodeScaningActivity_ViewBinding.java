/*
 * Looks up QrCodeScaningActivity's four text views by id and routes clicks on the back icon to
 * onClickView; unbind undoes both and clears the target.
 */
package com.talnerel.wallet.module_unionpay.qr_scan;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class QrCodeScaningActivity_ViewBinding implements Unbinder {
    private QrCodeScaningActivity target;

    private View view2131363895;

    @UiThread
    public QrCodeScaningActivity_ViewBinding(final QrCodeScaningActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with the quoted field description if the id is missing from
        // the layout or has the wrong type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvTitleRight = Utils.findRequiredViewAsType(source, R.id.tv_title_right, "field 'tvTitleRight'", TextView.class);
        target.mTvPayAmount = Utils.findRequiredViewAsType(source, R.id.tv_pay_amount, "field 'mTvPayAmount'", AppCompatTextView.class);
        target.mTvArrivalMethod = Utils.findRequiredViewAsType(source, R.id.tv_arrival_method, "field 'mTvArrivalMethod'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.iv_title_back, "method 'onClickView'");
        // Kept so that unbind can detach the click listener.
        view2131363895 = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap finishes the
        // screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        QrCodeScaningActivity target = this.target;
        // A second unbind throws, because the target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvTitleRight = null;
        target.mTvPayAmount = null;
        target.mTvArrivalMethod = null;

        view2131363895.setOnClickListener(null);
        view2131363895 = null;

    }
}
