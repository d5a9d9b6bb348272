/*
 * Shows the amount and terminal number that were passed to start under the red-packet title, and
 * closes itself when the back button is tapped.
 */
package com.talnerel.wallet.module_hongbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.wallet.R;

/**
 * Payment-finished page of a payment that joined the red-packet campaign. The card, voucher and
 * VIP payment screens open it with only the amount and the terminal number of the payment.
 */
public class PayFinishWithHongBaoActivity extends BaseTitleActivity {
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_TERMINAL_NO = "terminalNo";

    /**
     * Both values travel as string extras and are shown exactly as given, without formatting, so
     * the amount must already be formatted by the caller.
     */
    public static void start(Context context, String amount, String terminalNo) {
        Intent intent = new Intent(context, PayFinishWithHongBaoActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_TERMINAL_NO, terminalNo);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application context; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_finish_hongbao;
    }

    @Override
    protected void initView(View view) {
        setTitleText(R.string.hongbao_activity_title);
        ((TextView) view.findViewById(R.id.tv_hongbao_amount)).setText(getIntent().getStringExtra(EXTRA_AMOUNT));
        ((TextView) view.findViewById(R.id.tv_hongbao_terminal)).setText(getIntent().getStringExtra(EXTRA_TERMINAL_NO));
        view.findViewById(R.id.btn_hongbao_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; a click on any other view that uses this listener
        // goes to the superclass handler.
        if (v.getId() == R.id.btn_hongbao_back) {
            finish();
            return;
        }
        super.onClick(v);
    }
}
