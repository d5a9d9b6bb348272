/*
 * Collects the SMS code for a quick payment and submits it. initPayData takes the card, amount,
 * settlement and insurance fields from the launching intent and creates a QuickPayDataLoader,
 * which becomes quickPayPresenter. The send button calls sendSms. onSmsSent then stores the order
 * number that the later payment needs, while onSmsSendFailed leaves for the result screen. The
 * next button checks the code and that order number before submitQuickPay sends everything. The
 * result callbacks open QuickPayResultActivity with code 5, 4 or 3, or PayResultActivity on
 * failure, and finish this screen.
 */
package com.talnerel.wallet.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.http.entity.bindcard.OrderNo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.activity.result.ResultActivity;
import com.talnerel.wallet.quickpay.mvp.QuickPayDataLoader;
import com.talnerel.wallet.quickpay.mvp.QuickPayPresenter;
import com.talnerel.wallet.quickpay.mvp.QuickPayView;
import com.talnerel.wallet.quickpay.quickpay.protocol.QuickPayReq;
import com.talnerel.wallet.quickpay.quickpay.protocol.SendPaySmsReq;
import com.talnerel.wallet.util.ButtonEnabler;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.CountDownTimerButton;

import java.util.List;

/**
 * 快捷支付 验证手机号
 */

public class VerificationPhoneNumActivity extends BaseWithPermissionActivity implements QuickPayView {

    @BindView(R.id.title_left)
    ImageView mTitleLeft;
    @BindView(R.id.title_mid)
    TextView mTitleMid;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.et_msg_code)
    EditText mEtMsgCode;
    @BindView(R.id.tv_send_code)
    CountDownTimerButton mTvSendCode;
    @BindView(R.id.btn_next)
    Button mBtnNext;

    /**
     * Filled in initViews from the card's phone number only when it is non-empty; otherwise the
     * tip text keeps its layout default.
     */
    private String phoneNo;
    private BindCardInfo cardInfo;
    private String smsCode;
    private String tradeMoney;
    /**
     * Set only in onSmsSent. It stays null until an SMS send succeeds, and checkSmsCode refuses to
     * submit while it is null.
     */
    private OrderNo orderNo;
    private String arrivalMethod;//到账方式
    private String insurFee;//实时赔付服务费
    private String claimsAmount;//赔付限额
    private String insuranceCompanyName;//保险公司名称

    /**
     * Assigned through setPresenter; sendSms and submitQuickPay call it without a null check, so
     * it must be set before the buttons are used.
     */
    QuickPayPresenter quickPayPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_phone_num;
    }

    private void initPayData() {
        cardInfo = (BindCardInfo) getIntent().getSerializableExtra("cardInfo");
        tradeMoney = getIntent().getStringExtra("tradeMoney");
        arrivalMethod = getIntent().getStringExtra("arrivalMethod");
        insurFee = getIntent().getStringExtra("insurFee");
        claimsAmount = getIntent().getStringExtra("claimsAmount");
        insuranceCompanyName = getIntent().getStringExtra("insuranceCompanyName");
        getIntent().getStringExtra("interestLossRate");
        getIntent().getStringExtra("capitalSafetyLimit");
        // the loader registers itself through setPresenter
        new QuickPayDataLoader(this);
    }

    @Override
    protected void initViews() {
        initPayData();
        mTitleMid.setText("验证手机");
        // phoneNo is assigned inside the condition and shown only after passing through
        // WalletUtils.maskPhoneNumber.
        if (cardInfo != null && !TextUtils.isEmpty(phoneNo = cardInfo.getPhoneNo())) {
            mTvTip.setText(getString(R.string.account_verify, WalletUtils.maskPhoneNumber(phoneNo)));
        }

        new ButtonEnabler(mBtnNext).bindInputs(mEtMsgCode);

    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.title_left, R.id.tv_send_code, R.id.btn_next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left://返回
                finish();
                break;
            case R.id.btn_next://下一步
                // When RxLifecycleActivity.isFastDoubleClick() returns true the tap is dropped
                // before validation, so it cannot start another payment request.
                if (RxLifecycleActivity.isFastDoubleClick())
                    return;
                if (checkSmsCode())
                    submitQuickPay();
                break;
            case R.id.tv_send_code://获取验证码
                // Without card data there is no bind number to send, so the tap does nothing.
                if (cardInfo != null) {
                    sendSms();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown that onSmsSent started; the null check covers a field that is not
        // bound.
        if (mTvSendCode != null) {
            mTvSendCode.stopCountDown();
        }
    }

    private boolean checkSmsCode() {
        // Trimmed, so a code of only spaces counts as empty. Example: "  " gives an empty smsCode
        // and the sms_code_tip toast. "123456" with no order number yet gives the SMS error toast
        // instead.
        smsCode = mEtMsgCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            MessageUtils.showToast(mContext, getResources().getString(R.string.sms_code_tip));
            return false;
        }
        if (orderNo == null) {//未获取验证码
            MessageUtils.showToast(mContext, "短信验证码错误，请稍后重试");
            return false;
        }
        return true;
    }

    private void showLoading() {
        LoadingUtils.showLoading(mContext, null, 0, 60);
    }

    /**
     * 退出页面
     */
    private void finishPage() {
        finish();
    }

    private void sendSms() {
        // Shows the loading indicator directly, whereas submitQuickPay posts the same call through
        // AsyncExecutor.
        LoadingUtils.showLoading(this, null, 0, 60);
        SendPaySmsReq req = new SendPaySmsReq("sendQuickPaySms");
        req.setUsername(UserInfoUtils.getUserId(this));
        req.setLoginKey(UserInfoUtils.getLoginKey(this));
        req.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        req.setBindNo(cardInfo.getBindNo());
        req.setPayAmount(tradeMoney);
        // The bind number goes both into the request and as a separate argument to the presenter.
        quickPayPresenter.requestPaySms(cardInfo.getBindNo(), req);
    }

    private void submitQuickPay() {
        AsyncExecutor.post(() -> showLoading());
        QuickPayReq req = new QuickPayReq("toQuickPay");
        req.setUsername(UserInfoUtils.getUserId(this));
        req.setLoginKey(UserInfoUtils.getLoginKey(this));
        req.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        req.setBindNo(cardInfo.getBindNo());
        req.setPayAmount(tradeMoney);//交易金额
        // orderNo is non-null here because checkSmsCode returned true; the order number and time
        // from the SMS send tie this payment to that send.
        req.setOrderNo(orderNo.getOrderNo());//交易订单号
        req.setOrderTime(orderNo.getOrderTime());//交易请求时间
        req.setSmsCode(smsCode);//短信验证码
        req.setSettleType(arrivalMethod);//到账方式
        req.setInsurFee(insurFee);//实时赔付服务费
        req.setClaimsAmount(claimsAmount);//赔付限额
        req.setInsuranceCompanyName(insuranceCompanyName);//保险公司名称
        quickPayPresenter.requestQuickPay(cardInfo.getBindNo(), req);
    }

    @Override
    public void setPresenter(QuickPayPresenter presenter) {
        this.quickPayPresenter = presenter;
    }

    //发送短信验证码成功
    @Override
    public void onSmsSent(OrderNo orderNo) {
        MessageUtils.showToast(mContext, "发送成功");
        mTvSendCode.startCountDown();
        // Storing the order number lets checkSmsCode pass. A later resend replaces it, so only the
        // latest send's order is submitted.
        this.orderNo = orderNo;
    }

    @Override
    public void onSmsSendFailed(String error) {
        // A failed send is shown through the code-3 branch of QuickPayResultActivity, with the
        // error as its message.
        resultType = 3;
        Intent resultIntent = new Intent(mContext, QuickPayResultActivity.class);
        resultIntent.putExtra("quick2element", false);
        resultIntent.putExtra(ResultActivity.EXTRA_MSG, error);
        resultIntent.putExtra(ResultActivity.EXTRA_TYPE, resultType);
        startActivity(resultIntent);
        finish();
    }

    //交易失败
    @Override
    public void onQuickPayFailed(String tradePaySuccessMsg) {
        Intent resultIntent = new Intent(this, PayResultActivity.class);
        // The result value goes in as a byte extra, and the trade amount is passed alongside the
        // message.
        resultIntent.putExtra("result", (byte) 9);
        resultIntent.putExtra("msg", tradePaySuccessMsg);
        resultIntent.putExtra("tradeAmout", tradeMoney);
        startActivity(resultIntent);
        finish();
    }

    /**
     * Shared by the three result handlers; each sets it just before putting it into the intent,
     * matching the 3, 4 and 5 branches in QuickPayResultActivity.initViews.
     */
    private int resultType;

    @Override
    public void onQuickPaySuccess(String tradeFailMsg) {
        // 5 selects the branch in QuickPayResultActivity that shows the passed message when
        // non-empty and quick_success otherwise.
        resultType = 5;
        Intent resultIntent = new Intent(mContext, QuickPayResultActivity.class);
        resultIntent.putExtra("quick2element", false);
        resultIntent.putExtra(ResultActivity.EXTRA_MSG, tradeFailMsg);
        resultIntent.putExtra(ResultActivity.EXTRA_TYPE, resultType);
        startActivity(resultIntent);
        finish();
    }

    @Override
    public void onQuickPayProcessing(String tradeProcessMsg) {
        // 4 selects the processing branch, where the tip message is visible and links to the trade
        // record list.
        resultType = 4;
        Intent resultIntent = new Intent(mContext, QuickPayResultActivity.class);
        resultIntent.putExtra("quick2element", false);
        resultIntent.putExtra(ResultActivity.EXTRA_MSG, tradeProcessMsg);
        resultIntent.putExtra(ResultActivity.EXTRA_TYPE, resultType);
        startActivity(resultIntent);
        finish();
    }

    @Override
    public void showUnbindDialog(String bindNo) {
        UnBindBankCardDialog dialog = new UnBindBankCardDialog();
        // After a successful unbind, the dialog's listener closes this screen through finishPage.
        dialog.setUnbindListener(() -> finishPage());//退出当前界面
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        // The key is added after setArguments on the same Bundle object; the dialog reads "BindNo"
        // only when its view is created, after show.
        bundle.putString("BindNo", bindNo);
        dialog.show(getSupportFragmentManager(), "解绑");
    }

    @Override
    public void showToast(String msg) {
        MessageUtils.showToast(mContext, msg);
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
