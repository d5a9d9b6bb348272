/*
 * Builds its content in code when first shown: a large centered amount line, then one tappable row
 * per PaymentMethod constant in declaration order. setAmount must be called before show, because
 * the amount is read only once in onCreate. A row tap only reports its method to the listener;
 * closing the dialog is left to the caller.
 */
package com.talnerel.wallet.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.PaymentMethod;
import com.talnerel.wallet.util.AmountFormatter;

/**
 * Asks which card pays for the VIP package: the amount, then one row per payment method.
 */
public class VipPaymentMethodDialog extends Dialog {

    public interface OnPaymentMethodSelectedListener {
        void onPaymentMethodSelected(PaymentMethod paymentMethod);
    }

    private OnPaymentMethodSelectedListener listener;
    private String amount;

    public VipPaymentMethodDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnPaymentMethodSelectedListener(OnPaymentMethodSelectedListener listener) {
        this.listener = listener;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_pay_type);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels for this screen and truncated, e.g. 32 px at density 2.0;
        // it is used for the outer padding and for each row's vertical padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        content.setPadding(pad, pad, pad, pad);
        TextView amountView = new TextView(getContext());
        amountView.setId(R.id.tv_amount);
        amountView.setGravity(Gravity.CENTER);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        amountView.setText("￥" + AmountFormatter.formatAmount(amount));
        content.addView(amountView);
        for (PaymentMethod method : PaymentMethod.values()) {
            TextView row = new TextView(getContext());
            row.setText(method.getLabelRes());
            row.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color));
            row.setPadding(0, pad, 0, pad);
            // Each lambda captures its own method, and listener is read at tap time, so it may be
            // set after show; with none set, taps are ignored.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPaymentMethodSelected(method);
                }
            });
            content.addView(row);
        }
        setContentView(content);
    }
}
