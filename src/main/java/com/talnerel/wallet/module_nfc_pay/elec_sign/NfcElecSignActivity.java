/*
 * Hosts the NFC quick-pay signature screen. It reads the amount, card number and device name from
 * the launching Intent, shows a trade summary and a watermarked signature pad, and hands the drawn
 * bitmap to NfcElecSignPresenterImpl. The presenter drives the rest and calls back through
 * NfcElecSignView: onSignDataReady starts submitPayment, onSignFailed lets the user try again, and
 * finishWithResult opens PayFinishActivity. The finish button stays disabled while a signature is
 * being processed. Back and the title arrow both go through an exit dialog, and its confirm path
 * arms a 30-second timeout that ends the trade as failed.
 */
package com.talnerel.wallet.module_nfc_pay.elec_sign;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.common.widget.ElecSign;
import com.talnerel.payment.entity.RiskControlInfoBean;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayFinishActivity;
import com.talnerel.wallet.util.AmountFormatter;

/**
 * Implements NfcElecSignView so the presenter can call back into it; the presenter keeps this
 * reference until destroy() clears it.
 */
public class NfcElecSignActivity extends BaseTitleActivity implements NfcElecSignView {

    @BindView(R.id.title_left)
    public ImageView mTitleLeft;
    @BindView(R.id.title_mid)
    public TextView mTitleMid;
    @BindView(R.id.resign_btn)
    public Button mResignBtn;
    @BindView(R.id.finish_btn)
    public Button mFinishBtn;
    @BindView(R.id.customer_name)
    public TextView mCustomerName;
    @BindView(R.id.trade_amount)
    public TextView mTradeAmount;
    @BindView(R.id.settle_account)
    public TextView mSettleAccount;
    @BindView(R.id.trade_time)
    public TextView mTradeTime;
    @BindView(R.id.dash_line_2)
    public LinearLayout mDashLine2;
    @BindView(R.id.signer_tip)
    public TextView mSignerTip;
    @BindView(R.id.el)
    public ElecSign mElecSign;
    @BindView(R.id.signView)
    public LinearLayout signView;
    private String amount;
    /**
     * deviceName and myExtra are only read in readExtras and forwarded unchanged to submitPayment
     * once signature data is ready.
     */
    private String deviceName;
    private String tradeNo;
    private String pan;
    private MyExtra myExtra;
    /**
     * 结果信息
     */
    private String riskMessage = "";
    /**
     * riskPassed and riskMessage keep the latest outcome reported by finishWithResult or either
     * risk-rule callback; each later callback overwrites the earlier one.
     */
    private boolean riskPassed = false;
    private NfcElecSignPresenter presenter;
    /**
     * Kept in one final field so removeCallbacks cancels the same instance that postDelayed
     * queued; a method reference evaluated again is not guaranteed to match.
     */
    private final Runnable loadingTimeoutTask = this::onLoadingTimeout;

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.elec_sign_act;
    }

    /**
     * 初始化界面相关数据
     */
    private void readExtras() {
        // The presenter must exist before initData below, and its constructor already calls
        // getViewContext on this activity.
        setPresenter(new NfcElecSignPresenterImpl(this));
        amount = getIntent().getStringExtra("amount");
        deviceName = getIntent().getStringExtra("deviceName");
        pan = getIntent().getStringExtra("pan");

        ExtendPayBean extendPayBean = (ExtendPayBean) getIntent().getSerializableExtra("extendPayBean");
        myExtra = (MyExtra) getIntent().getSerializableExtra("myExtra");
        // The presenter fills its transaction beans from the same Intent; it needs an
        // extendPayBean extra that holds a union pay bean, otherwise it fails with a
        // NullPointerException.
        presenter.initData(getIntent());
    }

    @Override
    protected void initView(View view) {
        // Extras are read first because the amount and card number shown below come from them.
        readExtras();
        setTitleText("NFC闪付");
        findViewById(R.id.title_right).setVisibility(View.GONE);
        mTitleMid.setText(R.string.signature_info);

        mSignerTip.setText(Html.fromHtml(getString(R.string.signer_tip)));
        mDashLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mCustomerName.setText(UserInfoUtils.getCustomerName(mContext));
        mTradeAmount.setText(getString(R.string.trade_amount) + AmountFormatter.formatAmount(amount));
        mSettleAccount.setText(MaskUtils.maskCardNo(pan));

        String dateLocalTransaction = DateTimeUtil.getDate();
        String timeTransmission = DateTimeUtil.getDateTime();
        // substring(8) needs a date-time string of at least 8 characters, otherwise a
        // StringIndexOutOfBoundsException is thrown.
        mTradeTime.setText(DateTimeUtil.formatTradeTime(dateLocalTransaction + timeTransmission.substring(8)));

        String waterText = dateLocalTransaction + timeTransmission.substring(2);

        // 由交易时间生成签名水印
        if (waterText != null && !"".equals(waterText)) {
            // The decoded array must hold at least 8 bytes, or the two copies below throw an index
            // exception; any bytes after the eighth are ignored.
            byte[] tempResult = CryptoUtils.hexToBytes(waterText);

            byte[] tempResult1 = new byte[4];
            byte[] tempResult2 = new byte[4];
            System.arraycopy(tempResult, 0, tempResult1, 0, 4);
            System.arraycopy(tempResult, 4, tempResult2, 0, 4);


            // Bytes 0–3 and bytes 4–7 are combined into one 4-byte value, and its hex form becomes
            // the watermark drawn on the pad.
            byte[] tempResult3 = CryptoUtils.xor(tempResult1, tempResult2, 4);
            String text = CryptoUtils.bytesToHex(tempResult3);
            mElecSign.setWaterMarkText(text);
        }

        mElecSign.setEnabled(true);
    }


    /**
     * All three bound views arrive here through the binding's listeners. Re-sign only clears the
     * pad and does not reset the presenter's requester, unlike onSignFailed.
     */
    @Override
    @OnClick({R.id.resign_btn, R.id.finish_btn, R.id.title_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                showExitDialog();
                break;
            case R.id.resign_btn:
                mElecSign.clear();
                break;
            case R.id.finish_btn:
                submitSignature();
                break;
            default:
                break;
        }
    }


    /**
     * 弹出退出交易对话框
     */
    private void showExitDialog() {
        DialogUtils.showChoiceDialog(mContext, getString(R.string.pos_hint), getString(R.string.exit_deal_hint_msg), getString(R.string.confirm), getString(R.string.exit), new DialogUtils.DialogClickListener() {
            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                // The positive choice does not close the screen at once. It shows loading,
                // disables the title arrow and queues onLoadingTimeout to run 30 s later.
                dialog.dismiss();
                showLoading("");
                mTitleLeft.setEnabled(false);
                // Removing before posting leaves a single pending timeout, even when the dialog is
                // confirmed a second time after being reopened with the back key.
                mTitleLeft.removeCallbacks(loadingTimeoutTask);
                mTitleLeft.postDelayed(loadingTimeoutTask, 30 * 1000L);
            }
        });
    }

    /**
     * 提交签名信息
     */
    private void submitSignature() {
        // 无网络连接
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(mContext, getString(R.string.network_is_poor));
            return;
        }

        // 签名笔画太少
        if (!mElecSign.hasEnoughStrokes()) {
            MessageUtils.showToast(mContext, getString(R.string.please_input_signature));
            return;
        }
        // 非正常签名
        if (!mElecSign.isValidSign()) {
            MessageUtils.showToast(mContext, getString(R.string.unnormal_sign));
            return;
        }


        // Disabled before the hand-off so a second tap cannot start another submission; only
        // onSignFailed enables it again.
        mFinishBtn.setEnabled(false);
        Bitmap bitmap = mElecSign.getSignBitmap(true);
        presenter.submitSignature(bitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the same exit dialog as the title arrow, so it
        // never closes the screen directly.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finishWithResult(boolean success, String message) {
        Intent intent = new Intent();
        this.riskPassed = success;
        this.riskMessage = message;

        // PayFinishActivity receives "0" for success and "2" for anything else. finish() takes
        // this screen off the back stack, so back from the result page does not return here.
        intent.putExtra("mpos_result_code", riskPassed ? "0" : "2");
        intent.putExtra("mpos_result_msg", riskMessage);

        intent.setClass(mContext, PayFinishActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only records the outcome; unlike finishWithResult, it does not close the screen.
     */
    @Override
    public void onRiskRuleFailed(boolean success, String message) {
        LogUtils.debug(TAG, "获取风控规则失败");
        this.riskPassed = success;
        this.riskMessage = message;
    }

    @Override
    public void onRiskRuleSucceeded(boolean success, String message, RiskControlInfoBean riskControlInfoBean) {
        // The bean must be non-null, because toString is called on it for the log line.
        LogUtils.debug(TAG, "获取风控规则成功：" + riskControlInfoBean.toString());
        this.riskPassed = success;
        this.riskMessage = message;
    }


    @Override
    public Context getViewContext() {
        return this;
    }

    public void setPresenter(NfcElecSignPresenter presenter2) {
        this.presenter = presenter2;
    }

    @Override
    public void showLoading(String message) {
        // The message argument is ignored; the loading dialog is always shown with empty text.
        LoadingUtils.showLoading(this, "", 0, 30);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending exit timeout so finishWithResult cannot run on a destroyed activity.
        // presenter.destroy then drops its view reference, so its guarded callbacks skip the UI.
        mTitleLeft.removeCallbacks(loadingTimeoutTask);
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LoadingUtils.dismissLoading();
    }

    /**
     * 当验证失败时用来通知界面进行相关操作的方法
     */
    @Override
    public void onSignFailed() {
        // Resets the requester so the next submitSignature starts fresh and enables the finish
        // button again. The strokes on the pad are kept, so the user can resubmit or re-sign.
        DialogUtils.showMessageDialog(mContext, getString(R.string.pos_hint), getString(R.string.sign_failed_again_sign_hint), getString(R.string.confirm), (dialog, which) -> dialog.dismiss());
        presenter.clearSignature();
        mFinishBtn.setEnabled(true);
    }

    /**
     * signData is not used here. The presenter stored it in its union pay bean before this call,
     * and submitPayment sends that bean.
     */
    @Override
    public void onSignDataReady(String signData) {
        // 签名成功，提交本次交易
        presenter.submitPayment(deviceName, tradeNo, myExtra);
    }

    /**
     * Runs 30 s after the exit dialog is confirmed unless onDestroy cancels it first, and reports
     * failure with the trade-exited text.
     */
    public void onLoadingTimeout() {
        finishWithResult(false, getString(R.string.trade_exited));
    }
}
