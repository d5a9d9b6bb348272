/*
 * Shows the "collecting payment" screen for a UnionPay trade passed in the intent, and lets a
 * presenter send the payment and poll its status. onCreate reads the trade parameter, builds the
 * presenter and fills in the title, the amount and the settle type. onResume calls the presenter's
 * onStart, which starts the payment. A 60-second countdown in the title bar runs while the status
 * is polled; when it ends, polling is paused and a dialog offers to keep waiting or give up. Both
 * success and failure open PayResultActivity and close this screen.
 */
package com.talnerel.wallet.module_unionpay.qr_scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.db.NoPayQrcodeOrderInfo;
import com.talnerel.wallet.module_unionpay.NoPayQrcodeOrderManager;
import com.talnerel.wallet.module_unionpay.PollingService;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.DialogUtil;

import java.util.Locale;

public class QrCodeScaningActivity extends BaseActivity implements QrScanView, BaseActivity.OnCountdownListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_title_right)
    TextView tvTitleRight;
    @BindView(R.id.tv_pay_amount)
    AppCompatTextView mTvPayAmount;
    private UnionPayTradeParam tradeParam;
    @BindView(R.id.tv_arrival_method)
    AppCompatTextView mTvArrivalMethod;
    /**
     * Filled only through setPresenter; onResume, onDestroy and the timeout dialog call it without
     * a null check.
     */
    private QrScanPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scaning);
        ButterKnife.bind(this);

        // Must run before the presenter is built: its constructor rejects a null trade parameter
        // through checkNotNull, and the lines below read it.
        loadTradeParam();
        // The instance is not kept here; the presenter field is set through setPresenter.
        new QrScanPresenterImpl(this, tradeParam);
        tvTitle.setText("正在收款");
        mTvPayAmount.setText(getString(R.string.tip_tradeAmout, AmountFormatter.formatAmount(tradeParam.getPayAmount())));
        mTvArrivalMethod.setText(tradeParam.getSettleType());
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown first so its onFinish cannot pause the presenter or open the timeout
        // dialog once the screen is going away.
        stopCountdown();
        presenter.onDestroy();
        super.onDestroy();
    }

    private void loadTradeParam() {
        tradeParam = (UnionPayTradeParam) getIntent().getSerializableExtra("unionPayTradeParam");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the presenter sends the payment only on its first onStart.
        presenter.onStart();
    }

    @OnClick(R.id.iv_title_back)
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                stopCountdown();
                finish();
                break;
        }
    }

    @Override
    public void startCountdown() {
        // Counts 60 seconds, reporting each tick to updateCountdown and the end to onFinish.
        startCountDownTimer(60L, this);
    }

    @Override
    public void updateCountdown(long progress) {
        // For example, 42 seconds left shows as "42s".
        tvTitleRight.setText(String.format(Locale.getDefault(), "%ds", progress));
    }

    @Override
    public void onFinish() {
        tvTitleRight.setText(String.format(Locale.getDefault(), "%ds", 0));
        // Deactivating the presenter stops further status queries and dismisses the loading dialog
        // before the timeout dialog opens.
        presenter.setActive(false);
        showTimeoutDialog();
    }

    private void showTimeoutDialog() {
        DialogUtil.showConfirmDialog(context, "温馨提示", "付款超时，请确认客户是否在付款！", "继续付款", "取消付款", new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                // Keep the unpaid order so the polling service can follow it up
                NoPayQrcodeOrderInfo orderInfo = new NoPayQrcodeOrderInfo();
                // The order number comes from the payment response; it is the only field set on
                // the stored record before PollingService is started.
                orderInfo.setOrderNo(presenter.getOrderNo2());
                NoPayQrcodeOrderManager.getInstance(context).insert(orderInfo);
                context.startService(new Intent(context, PollingService.class));
                finish();
            }

            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                // Keeping the payment resets the countdown, reactivates polling, raises the query
                // interval from 5 s to 10 s, and queries at once; passing true restarts the
                // countdown and shows the querying progress.
                resetCountdown();
                presenter.setActive(true);
                presenter.extendTimeout();
                presenter.queryPayStatus(true);
            }
        });
    }

    @Override
    public void showMessage(String message, int countdown) {
        LoadingUtils.showLoading(context, message, 0, countdown);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void onPaySuccess() {
        stopCountdown();
        Intent intent = new Intent(context, PayResultActivity.class);
        // Result byte 1 means success and 2 failure; the amount goes under the key "tradeAmout",
        // spelled that way, which the result screen must read.
        intent.putExtra("result", (byte) 1);
        intent.putExtra("tradeAmout", tradeParam.getPayAmount());
        startActivity(intent);
        finish();
    }

    @Override
    public void onPayFailed(String msg) {
        stopCountdown();
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("result", (byte) 2);
        intent.putExtra("msg", msg);
        intent.putExtra("tradeAmout", tradeParam.getPayAmount());
        startActivity(intent);
        finish();
    }

    @Override
    public void showTip(String message) {
        throw null;
    }

    @Override
    public void setPresenter(QrScanPresenter presenter) {
        this.presenter = presenter;
    }
}
