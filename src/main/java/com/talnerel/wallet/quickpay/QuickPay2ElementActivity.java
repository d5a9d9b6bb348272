/*
 * Collects payment confirmation inputs for a bound bank card, requests an SMS code and then
 * submits a quick payment through a QuickPayPresenter, reacting to the presenter's results as a
 * QuickPayView. Card, amount, location and insurance values arrive as Intent extras in initViews,
 * and the card type decides whether the expiry and CVN rows are shown. Sending the SMS and paying
 * each first validate the inputs and copy them into fields. The pay request reuses the OrderNo
 * returned by onSmsSent, so an SMS must succeed before paying. Success and pending both open
 * QuickPayResultActivity and close this screen.
 */
package com.talnerel.wallet.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MaskUtils;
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
import com.talnerel.wallet.widget.TipDialog;

import java.util.List;

public class QuickPay2ElementActivity extends BaseWithPermissionActivity implements QuickPayView {
    @BindView(R.id.title_left)
    ImageView mTitleLeft;
    @BindView(R.id.title_mid)
    TextView mTitleMid;
    @BindView(R.id.tv_credit_card_number)
    TextView mTvCreditCardNumber;
    @BindView(R.id.tv_credit_phone_number)
    TextView mTvCreditPhoneNumber;
    @BindView(R.id.tv_term_of_validity)
    EditText mTvTermOfValidity;
    @BindView(R.id.et_cvn)
    EditText mEtCvn;
    @BindView(R.id.tv_shortcut_amount)
    TextView mTvShortcutAmount;
    @BindView(R.id.tv_send_code)
    CountDownTimerButton mTvSendCode;
    @BindView(R.id.et_msg_code)
    EditText mEtMsgCode;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.iv_date_tip)
    ImageView mIvDateTip;
    @BindView(R.id.iv_cvn_tip)
    ImageView mIvCvnTip;
    @BindView(R.id.rl_msg)
    RelativeLayout rl_msg;
    @BindView(R.id.rl_cvn2)
    RelativeLayout rl_cvn2;
    @BindView(R.id.rl_validity)
    RelativeLayout rl_validity;

    /**
     * Called by sendPaySms and quickPay; it is only assigned through setPresenter, so that must
     * have run before either request is made.
     */
    private QuickPayPresenter presenter;
    private String tradeMoney;
    private BindCardInfo bindCardInfo;

    /**
     * validDate, cvn2 and smsCode are refilled from the inputs by each validate method and then
     * read by the request builders; validDate may hold the swapped date form after conversion.
     */
    private String validDate;
    private String cvn2;
    private String smsCode;
    /**
     * Null until onSmsSent stores the SMS response; validateBeforePay refuses payment while it is
     * null, and quickPay copies its order number and time into the pay request.
     */
    private OrderNo orderNo;
    /**
     * Set to 5 on success and 4 on pending, then passed to the result screen as its type extra.
     */
    private int resultType;

    //交易参数
    private String arrivalMethod;//结算周期
    private String insurFee;//保险费
    private String claimsAmount;//理赔金额
    private String insuranceCompanyName;//保险公司

    /**
     * These empty defaults are replaced in initIntentData by getStringExtra, which returns null
     * when the extra is absent.
     */
    private String latitude = "";
    private String longitude = "";
    private String cityCode = "";

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_pay_two_element;
    }

    @Override
    protected void initViews() {
        // Extras must be loaded before the card and amount views are filled below.
        initIntentData();
        mTitleMid.setText(getString(R.string.quick));
        if (bindCardInfo != null) {
            mTvCreditCardNumber.setText(MaskUtils.maskCardNo(bindCardInfo.getCardNo()));
            mTvCreditPhoneNumber.setText(bindCardInfo.getPhoneNo());
        }
        if (!TextUtils.isEmpty(tradeMoney)) {
            mTvShortcutAmount.setText(getString(R.string.amount, tradeMoney));
        }
        // TYPE_NULL stops the soft keyboard from typing into the expiry field.
        mTvTermOfValidity.setInputType(InputType.TYPE_NULL);
        ButtonEnabler buttonEnabler = new ButtonEnabler(mBtnNext);
        // Only the exact DEBIT_CARD type hides the expiry and CVN rows and ties the next button to
        // the SMS code alone; any other type, or a missing card, shows both rows and binds all
        // three inputs.
        if (bindCardInfo != null && "DEBIT_CARD".equals(bindCardInfo.getCardType())){ //储蓄卡
            rl_validity.setVisibility(View.GONE);
            rl_cvn2.setVisibility(View.GONE);
            buttonEnabler.bindInputs(mEtMsgCode);
        }else {//信用卡
            buttonEnabler.bindInputs(mEtCvn, mEtMsgCode,mTvTermOfValidity);
            rl_validity.setVisibility(View.VISIBLE);
            rl_cvn2.setVisibility(View.VISIBLE);
        }
    }

    private  void initIntentData(){
        // Reads the card, location, amount and settlement and insurance values passed by the
        // caller.
        bindCardInfo = (BindCardInfo) getIntent().getSerializableExtra("cardInfo");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        cityCode = getIntent().getStringExtra("cityCode");
        tradeMoney = getIntent().getStringExtra("tradeMoney");
        arrivalMethod = getIntent().getStringExtra("arrivalMethod");
        insurFee = getIntent().getStringExtra("insurFee");
        claimsAmount = getIntent().getStringExtra("claimsAmount");
        insuranceCompanyName = getIntent().getStringExtra("insuranceCompanyName");
        getIntent().getStringExtra("interestLossRate");
        getIntent().getStringExtra("capitalSafetyLimit");

        // The loader receives this view; the presenter field itself is set through setPresenter.
        new QuickPayDataLoader(this);
    }

    @Override
    protected void initListeners() {
    }

    @OnClick({R.id.title_left, R.id.iv_date_tip, R.id.iv_cvn_tip, R.id.tv_send_code, R.id.btn_next, R.id.tv_term_of_validity})
    public void onClick(View view) {
        int titleId, imgId, msgId;
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                closeSelf();
                break;
            case R.id.iv_quickpaytwo_dateTip:
                titleId = R.string.date_tip;
                imgId = R.mipmap.img_valiti_date;
                msgId = R.string.valditu_tip;
                TipDialog.newInstance(titleId, imgId, msgId).show(getSupportFragmentManager(), "");
                break;
            case R.id.iv_quickpaytwo_cvnTip:
                titleId = R.string.cvn_tip;
                imgId = R.mipmap.img_cvn;
                msgId = R.string.cvn_content_tip;
                TipDialog.newInstance(titleId, imgId, msgId).show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_send_code:
                // The SMS request carries the expiry and CVN, so they are validated and converted
                // first.
                if (validateBeforeSendSms()) {
                    sendPaySms();
                }

                break;
            case R.id.btn_next:
                // Ignores a rapid second tap so one payment is not submitted twice.
                if(RxLifecycleActivity.isFastDoubleClick()){
                    return ;
                }
                if (validateBeforePay()) {
                    quickPay();
                }

                break;
            case R.id.tv_cc_validity_item_date:
                WalletUtils.showMonthYearPicker(mContext,mTvTermOfValidity);
                break;

        }

    }

    private boolean validateBeforeSendSms() {
        // Stores the raw inputs in fields that sendPaySms then puts into the request.
        validDate = mTvTermOfValidity.getText().toString().trim();
        cvn2 = mEtCvn.getText().toString().trim();
        // Only a CREDIT_CARD card has its date and CVN checked by WalletUtils; other types pass
        // with whatever the hidden fields hold.
        if ("CREDIT_CARD".equals(bindCardInfo.getCardType())) {/*信用卡要验证有效期和CVV2*/
            if (!WalletUtils.validateContainsSlash(mContext,validDate) || !WalletUtils.validateLength3(mContext,cvn2)) {
                return false;
            }
        }

        // A five-character date is split on the slash and its halves swapped, e.g. 08/27 becomes
        // 2708; any other length is sent unchanged.
        if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {//有效期格式改为yyMM
            String[] dateArr = validDate.split("/");
            validDate = dateArr[1] + dateArr[0];
        }

         return true;

    }

    /**
     * Re-reads every input, so validDate is back in its raw form and quickPay must convert it
     * again.
     */
    private boolean validateBeforePay() {
        String bindNo = bindCardInfo.getBindNo();
        validDate = mTvTermOfValidity.getText().toString().trim();

        cvn2 = mEtCvn.getText().toString().trim();
        smsCode = mEtMsgCode.getText().toString().trim();
        boolean isCreditCard = "CREDIT_CARD".equals(bindCardInfo.getCardType());
        // An empty bind number fails validation for every card type.
        boolean bindplease = TextUtils.isEmpty(bindNo);
        if (isCreditCard) {/*信用卡要验证 CVV2 有效期 和 短信验证码*/
            if (bindplease || !WalletUtils.validateContainsSlash(mContext,validDate) || !WalletUtils.validateLength3(mContext,cvn2)
                    || TextUtils.isEmpty(smsCode)) {
                return false;
            }
        } else {
            if (bindplease || TextUtils.isEmpty(smsCode)) {
                return false;
            }
        }

        // A successful onSmsSent is needed first, since the pay request needs that SMS order;
        // otherwise a toast is shown and payment stops.
        if (orderNo == null) {
            MessageUtils.showToast(mContext,"\u77ed\u4fe1\u9a8c\u8bc1\u7801\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            return false;
        }

        return true;

    }

    private void closeSelf() {
        finish();
    }

    /**
     * 发送付款短信验证码
     */
    private void sendPaySms() {
        LoadingUtils.showLoading(this,"\u6b63\u5728\u53d1\u9001",0,60);
        SendPaySmsReq req = new SendPaySmsReq("sendQuickPaySms");
        // Identity comes from UserInfoUtils; validDate and cvn2 are the values
        // validateBeforeSendSms just stored.
        req.setUsername(UserInfoUtils.getUserId(this));
        req.setLoginKey(UserInfoUtils.getLoginKey(this));
        req.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        req.setBindNo(bindCardInfo.getBindNo());
        req.setPayAmount(tradeMoney);
        req.setValidDate(validDate);
        req.setCvn2(cvn2);
        presenter.requestPaySms(bindCardInfo.getBindNo(), req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS countdown when the screen is destroyed; the null check covers a view that
        // was never bound.
        if (mTvSendCode != null) {
            mTvSendCode.cancelCountDown();
        }
    }

    private void quickPay() {
        // Repeats the swap because validateBeforePay restored the raw text, e.g. 12/29 becomes
        // 2912.
        if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {//有效期格式改为yyMM
            String[] dateArr = validDate.split("/");
            validDate = dateArr[1] + dateArr[0];
        }
        LoadingUtils.showLoading(this, null, 0, 60);

        QuickPayReq req = new QuickPayReq("toQuickPay");
        req.setUsername(UserInfoUtils.getUserId(this));
        req.setLoginKey(UserInfoUtils.getLoginKey(this));
        req.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        req.setBindNo(bindCardInfo.getBindNo());
        req.setPayAmount(tradeMoney);

        // orderNo is non-null here because validateBeforePay checked it; its number and time link
        // this payment to the SMS that was sent.
        req.setOrderNo(orderNo.getOrderNo());
        req.setOrderTime(orderNo.getOrderTime());
        req.setSmsCode(smsCode);
        req.setCvn2(cvn2);
        req.setValidDate(validDate);
        // arrivalMethod is sent as the settle type; the insurance, location and city values pass
        // through unchanged.
        req.setSettleType(arrivalMethod);
        req.setInsurFee(insurFee);
        req.setClaimsAmount(claimsAmount);
        req.setInsuranceCompanyName(insuranceCompanyName);
        req.setLongitude(longitude);
        req.setLatitude(latitude);
        req.setCityCode(cityCode);
        presenter.requestQuickPay(bindCardInfo.getBindNo(), req);
    }

    @Override
    public void onQuickPayFailed(String msg) {
        // Failure opens PayResultActivity with result byte 9 and, unlike success or pending, does
        // not finish this screen.
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("result", (byte) 9);
        intent.putExtra("msg", msg);
        intent.putExtra("tradeAmout", tradeMoney);//传递交易额
        startActivity(intent);
    }

    @Override
    public void showUnbindDialog(String bindNo) {
        UnBindBankCardDialog dialog = new UnBindBankCardDialog();
        // The dialog's unbind callback closes this screen.
        dialog.setUnbindListener(() -> closeSelf());
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        // The key is added to the same Bundle instance that was handed to setArguments.
        bundle.putString("BindNo", bindNo);
        dialog.show(getSupportFragmentManager(), "\u89e3\u7ed1");
    }

    @Override
    public void showError(String msg) {
        // Any error clears the loading indicator before the toast.
        LoadingUtils.dismissLoading();
        MessageUtils.showToast(this, msg);
    }

    @Override
    public void onQuickPayProcessing(String msg) {
        LoadingUtils.dismissLoading();
        // Pending and success differ only in the type extra, 4 here and 5 below.
        resultType = 4;
        Intent intent = new Intent(mContext, QuickPayResultActivity.class);
        intent.putExtra("quick2element",true);
        intent.putExtra(ResultActivity.EXTRA_MSG, msg);
        intent.putExtra(ResultActivity.EXTRA_TYPE, resultType);
        startActivity(intent);
        // finish drops this form from the back stack, so Back does not return to it.
        finish();

    }

    @Override
    public void onQuickPaySuccess(String msg) {
        LoadingUtils.dismissLoading();
        resultType = 5;
        Intent intent = new Intent(mContext, QuickPayResultActivity.class);
        intent.putExtra("quick2element",true);
        intent.putExtra(ResultActivity.EXTRA_MSG, msg);
        intent.putExtra(ResultActivity.EXTRA_TYPE, resultType);
        startActivity(intent);
        finish();

    }
    @Override
    public void showToast(String msg) {
        MessageUtils.showToast(mContext, msg);
    }

    @Override
    public void setPresenter(QuickPayPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onSmsSent(OrderNo orderNo) {
        MessageUtils.showToast(mContext, "\u53d1\u9001\u6210\u529f");
        // Starts the resend countdown only after a successful send, and keeps the order for
        // validateBeforePay and quickPay.
        mTvSendCode.startCountDown();
        this.orderNo = orderNo;
    }
}
