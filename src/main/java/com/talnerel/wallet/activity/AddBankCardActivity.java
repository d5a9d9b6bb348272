/*
 * Collects a credit card's number, expiry, CVN and phone, requests an SMS code for it, then binds
 * it as a quick-pay card for the logged-in customer. initView wires the views and calls initData,
 * which fills in any card passed by the caller and starts a background fetch of the customer's
 * name and ID number; those arrive through the handler and are kept in fields for the bind.
 * Pressing resend validates the inputs, starts a one-second countdown on the handler and, on a
 * worker thread, stores the order number the SMS request returns. Next checks that resend was
 * pressed and that the inputs and code are valid, then binds on a worker thread. The bind's
 * outcome comes back to the handler; on success it opens a result screen whose OK result closes
 * this one.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.QuickSMSBean;
import com.talnerel.wallet.activity.quick_trade.result.QuickBindSuccActivity;
import com.talnerel.wallet.camera.OCRClient;
import com.talnerel.wallet.camera.OCRUtil;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

/**
 * The int constants below are the message codes the handler switches on; worker threads and the
 * countdown runnable send them so that view updates run on the handler's thread.
 */
public class AddBankCardActivity extends BaseTitleActivity {

    /**
     * 绑卡成功
     */
    private static final int BIND_SUCC = 100;
    /**
     * 绑卡失败
     */
    private static final int BIND_FAIL = 101;
    /**
     * 发送短信成功
     */
    private static final int SMS_SCUCC = 99;
    /**
     * 重发短信
     */
    private static final int RESEND = 200;
    /**
     * 正在倒计时
     */
    private static final int CUTING = 300;
    /**
     * 获取用户信息成功
     */
    private static final int GET_CUSTOMER_SUCC = 6;
    /**
     * 获取用户信息失败
     */
    private static final int GET_CUSTOMER_FAIL = 7;

    private EditText et_credit_card_number, et_cvn;
    private ImageView iv_scan;
    private EditText et_mobile_number;
    private TextView tv_cardholder_name;
    private EditText et_verification_code;
    private Button btn_resend_add_bank_card;
    private Button btn_next;

    /**
     * phone, cardNo, validDate and cvnStr are captured when resend is pressed; next() reads all
     * but phone again, so the bind uses the phone from the SMS request.
     */
    private String phone;
    private String cardType = "Credit";
    private TextView tv_term_of_validity;
    private String cardNo;
    /**
     * legalPerson and identityNo stay null until GET_CUSTOMER_SUCC is handled, and only the
     * handler sets them.
     */
    private String legalPerson;
    private String identityNo;
    /**
     * Set by the SMS request thread on a "00" reply and sent with the bind; it stays null if that
     * request failed or has not returned yet.
     */
    private String orderNo;
    private String verificationCode;
    private String validDate;
    private String cvnStr;
    /**
     * Seconds left before resend is allowed: set to SMS_INTERVAL in initData and on RESEND, and
     * counted down by the runnable posted in sendVerificationcode.
     */
    private int cutDown;//发送短信计时
    private final int SMS_INTERVAL = 60;// 短信重发间隔

    /**
     * Request code that onActivityResult checks before reading a scanned card number from the OCR
     * client.
     */
    private static final int REQUEST_CODE_CAMERA = 400;


    @Override
    protected int containerLayout() {
        return R.layout.add_bank_card;
    }

    @Override
    protected void initView(View view) {
        et_credit_card_number = (EditText) view.findViewById(R.id.et_credit_card_number);
        iv_scan = (ImageView) view.findViewById(R.id.iv_scan);
        tv_term_of_validity = (TextView) view.findViewById(R.id.tv_term_of_validity);
        et_cvn = (EditText) view.findViewById(R.id.cvn);
        tv_cardholder_name = (TextView) view.findViewById(R.id.tv_cardholder_name);
        et_mobile_number = (EditText) view.findViewById(R.id.et_mobile_number);
        et_verification_code = (EditText) view.findViewById(R.id.et_verification_code);
        btn_resend_add_bank_card = (Button) view.findViewById(R.id.btn_resend_add_bank_card);
        btn_next = (Button) findViewById(R.id.btn_next_add_bank_card);

        // Text read back from this field always has its spaces stripped before it is used.
        Utils.setCardNoForm(this, et_credit_card_number);
        // The OCR client set up here is released in onDestroy.
        OCRUtil.init(this);
        initData();
    }

    @Override
    protected void initListener() {
        iv_scan.setOnClickListener(this);
        btn_resend_add_bank_card.setOnClickListener(this);
        tv_term_of_validity.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    private boolean hasRequestSmsCode = false;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_term_of_validity:
                Utils.showWithoutDayDateDialog(AddBankCardActivity.this, tv_term_of_validity);
                break;
            case R.id.iv_scan:
                toBaiduTakePhoto();
                break;
            case R.id.btn_resend_add_bank_card:
                sendVerificationcode();
                // Set whether or not sendVerificationcode passed its checks, so next() uses it
                // only as a record that resend was pressed.
                hasRequestSmsCode = true;
                break;
            case R.id.btn_next_add_bank_card:
                next();
                break;
        }
    }

    private String holderNameStr;//持卡人
    private String termStr;//有效日期
    private String verificationStr;//验证码

    /**
     * Checks run in order (SMS requested, bind info, code, CVV2), and the first failure stops
     * without binding. Only the missing-SMS case returns false; every other path returns true.
     */
    private boolean next() {
        if (!hasRequestSmsCode) {
            Utils.showToast(this, getResources().getString(R.string.sms_code_null));
            return false;
        }
        validDate = tv_term_of_validity.getText().toString().trim();
        cvnStr = et_cvn.getText().toString().trim();
        verificationCode = et_verification_code.getText().toString().trim();
        // The card number is read again here, so edits made after the SMS request are what gets
        // bound. legalPerson and identityNo, passed to the check below, come from the customer
        // fetch, not from the form.
        cardNo = et_credit_card_number.getText().toString().replace(" ", "");

        // 绑卡信息检查
        if (!Utils.checkBindCardInfo(this, cardNo, validDate, legalPerson, identityNo, phone)) {
            return true;
        }
        // 验证码检查
        boolean isVerifyCodeOK = Utils.checkVerificationCode(this, verificationCode, true);
        if (!isVerifyCodeOK) {
            return true;
        }

        boolean isCvv2OK = Utils.checkCvv2Code(this, cvnStr);
        if (!isCvv2OK) {
            return true;
        }

        bindCard();

        return true;
    }

    /**
     * 绑定快捷支付卡
     */
    private void bindCard() {
        // This loading bar is closed by closebar when the handler gets BIND_SUCC or BIND_FAIL.
        Utils.loadingBar(this, null, 0, 10);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The expiry text must contain "/". Its two parts are swapped and joined, e.g.
                    // "08/27" becomes "2708". Text with no "/" throws in arrS[1], which the catch
                    // below reports as a failed bind.
                    String valueStr = tv_term_of_validity.getText().toString().trim();
                    if (!TextUtils.isEmpty(valueStr)) {
                        String[] arrS = valueStr.split("/");
                        valueStr = arrS[1] + arrS[0];
                    }
                    // Sends the stripped card number, the reordered expiry, the CVN, the SMS code
                    // and the orderNo from the SMS step.
                    String jsonStr = ServerInterface.quickBind(mContext, "CMB", legalPerson, 1, orderNo, phone,
                            cardNo.replace(" ", ""), valueStr, cvnStr, identityNo, verificationCode);
                    HttpClientBean bean = Utils.getGson().fromJson(jsonStr,
                            HttpClientBean.class);
                    Log.e("bindcard", "" + jsonStr.toString());
                    // "00" means bound. A code that Utils.isForceQuit accepts shows the
                    // force-offline dialog and sends no handler message. Any other code sends
                    // BIND_FAIL and shows the server message. A null code throws at trim and ends
                    // in the catch.
                    if (bean.getCode() != null
                            && "00".equals(bean.getCode().trim())) {
                        Utils.sendMsgToHandler(handler, BIND_SUCC);
                    } else if (Utils.isForceQuit(bean.getCode().trim())) {
                        Utils.showForceOfflineDialog(mContext,
                                bean.getCode().trim());
                    } else {
                        Utils.sendMsgToHandler(handler, BIND_FAIL);
                        Utils.showToast(AddBankCardActivity.this,bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, BIND_FAIL);
                }
            }
        }).start();
    }

    /**
     * 获取验证码
     */
    private void sendVerificationcode() {
        phone = et_mobile_number.getText().toString();
        cardNo = et_credit_card_number.getText().toString().replace(" ", "");
        validDate = tv_term_of_validity.getText().toString().trim();
        cvnStr = et_cvn.getText().toString().trim();

        // Each check runs only if the one before passed, so later checks are skipped once one
        // fails.
        boolean isCreditCardOk = Utils.checkCreditCardNo(this, cardNo);
        boolean isPhoneOk = isCreditCardOk && Utils.isMobile(this, phone);
        boolean isDateOk = isPhoneOk && Utils.checkTime(this, validDate);
        boolean isCvv2Ok = isDateOk && Utils.checkCvv2Code(this, cvnStr);


        // Because of the chaining, isCvv2Ok alone is false whenever any check failed.
        if (!isCreditCardOk || !isPhoneOk || !isDateOk || !isCvv2Ok) {
            return;
        }

        // The countdown starts here, before the SMS request finishes and whatever its outcome.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 如果秒数大于零，表示正在倒计时中
                if (cutDown > 0) {
                    cutDown = cutDown - 1;
                    handler.obtainMessage(CUTING).sendToTarget();
                    handler.postDelayed(this, 1000);
                } else {
                    handler.obtainMessage(RESEND).sendToTarget();
                }
            }
        });

        // Only a "00" reply changes state, by storing orderNo; other replies and exceptions are
        // printed and the user is not told.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String jsonStr = ServerInterface.getQuickAuthSmsCode(mContext, phone, OApplication.merchantCode, cardNo, SaveInfoUtil.getMerKey(mContext), cvnStr, validDate);
                    HttpClientBean bean = Utils.getGson().fromJson(jsonStr, HttpClientBean.class);
                    Utils.isLogError(TAG, "" + jsonStr.toString(), false);
                    if (bean.getCode() != null
                            && "00".equals(bean.getCode().trim())) {
                        // mobileData holds a second JSON string, parsed here into QuickSMSBean.
                        String json = bean.getMobileData();
                        QuickSMSBean data = Utils.getGson().fromJson(json, QuickSMSBean.class);
                        orderNo = data.getOrderNo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取用户信息
     */
    private void getCustomer() {
        // Runs off the UI thread and reports through GET_CUSTOMER_SUCC with the CustomerBean, or
        // GET_CUSTOMER_FAIL.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String jsonStr = ServerInterface.getCustomer(mContext,
                            Utils.getBaseUrl(mContext),
                            SaveInfoUtil.getUserId(mContext),
                            SaveInfoUtil.getLoginKey(mContext));
                    HttpClientBean bean = Utils.getGson().fromJson(jsonStr,
                            HttpClientBean.class);
                    if (bean.getCode() != null
                            && "00".equals(bean.getCode().trim())) {
                        // As with the SMS reply, the customer data is nested JSON inside
                        // mobileData.
                        CustomerBean data = Utils.getGson().fromJson(
                                bean.getMobileData(), CustomerBean.class);
                        Utils.sendMsgToHandler(handler, GET_CUSTOMER_SUCC,
                                data);
                    } else if (Utils.isForceQuit(bean.getCode().trim())) {
                        Utils.showForceOfflineDialog(mContext,
                                bean.getCode().trim());
                    } else {
                        Utils.sendMsgToHandler(handler, GET_CUSTOMER_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, GET_CUSTOMER_FAIL);
                }

            }
        }).start();
    }

    /**
     * Caller extras choose the mode. No extras or "BankCardNumber" gives the add title, the latter
     * also filling the number. "carBean" gives the check title, fills number and phone, locks both
     * fields and hides scanning. Extras with neither key set no title.
     */
    private void initData() {
        cutDown = SMS_INTERVAL;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            setCenterTitle(R.string.add_credit_card);
        } else if (bundle.containsKey("BankCardNumber")) {
            setCenterTitle(R.string.add_credit_card);
            String BankCardNo = bundle.getString("BankCardNumber");
            setCardNum(BankCardNo);
        } else if (bundle.containsKey("carBean")) {
            setCenterTitle(R.string.check_credit_card);
            CardBean data = (CardBean) bundle.getSerializable("carBean");
            setCardNum(data.getCreditCard());
            et_mobile_number.setText(data.getPhone());
            et_mobile_number.setEnabled(false);
            et_mobile_number.setAlpha(0.7f);
            et_credit_card_number.setEnabled(false);
            et_credit_card_number.setAlpha(0.7f);
            iv_scan.setVisibility(View.GONE);
        }
        // The customer fetch runs in every mode, since the bind needs legalPerson and identityNo.
        getCustomer();
    }

    private void setCardNum(String cardNo) {
        // The field keeps the unformatted number; the field shows the form returned by
        // toBankCardNoF4BF.
        this.cardNo = cardNo;
        et_credit_card_number.setText(Utils.toBankCardNoF4BF(this.cardNo));
    }

    private void toBaiduTakePhoto() {
        OCRClient.getInstance(this).captureForQuick();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CUSTOMER_SUCC:// 获取个人信息成功
                    CustomerBean data = (CustomerBean) msg.obj;
                    // Stored for the bind check and the bind request; the name is also shown as
                    // the cardholder.
                    legalPerson = data.getLegalPerson();
                    identityNo = data.getIdentityNo();
                    tv_cardholder_name.setText(legalPerson);
                    break;
                case GET_CUSTOMER_FAIL:
                    Utils.closebar();
                    Utils.showToast(mContext, getString(R.string.get_customer_failed));
                    break;
                case SMS_SCUCC:
                    Utils.closebar();
                    break;
                case BIND_SUCC:
                    Utils.closebar();
                    onBindSuccess();
                case BIND_FAIL:
                    Utils.closebar();
                    break;
                case RESEND: // 触发重发
                    // Resetting here lets the next resend press count down from 60 again.
                    cutDown = SMS_INTERVAL;
                    btn_resend_add_bank_card.setEnabled(true);
                    btn_resend_add_bank_card.setText(R.string.resend_verification_code);
                    break;
                case CUTING: // 正在倒计时
                    // The button stays disabled while counting, showing for example "42s" followed
                    // by the countdown string.
                    btn_resend_add_bank_card.setEnabled(false);
                    btn_resend_add_bank_card
                            .setText(cutDown + "s"
                                    + getResources()
                                    .getString(
                                            R.string.resend_verification_code_cutdown));
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result replaces the card number with the one the OCR client recognised.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            setCardNum(OCRClient.getInstance(this).getBankCardNumber());
        } else if (resultCode == Activity.RESULT_OK && requestCode == 202) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void onBindSuccess() {
        Intent intent = new Intent(AddBankCardActivity.this, QuickBindSuccActivity.class);
        startActivityForResult(intent, 202);
    }

    @Override
    protected void onDestroy() {
        // The OCR client is released before the base class finishes teardown.
        OCRClient.getInstance(this).release();
        super.onDestroy();
    }
}
