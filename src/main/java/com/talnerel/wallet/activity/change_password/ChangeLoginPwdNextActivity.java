/*
 * Second step of the login password change. It reads oldPwd from the intent and the phone number
 * from UserInfoUtils, takes a new password plus a confirmation, and submits both old and new
 * passwords on a background thread. Submission stops when WalletUtils.validatePasswordConfirm
 * fails or the new password equals the old one. A "00" code opens SuccessActivity with successType
 * 2. Other failures post message 1 to the handler, which also serves the SMS countdown started by
 * the send-code button.
 */
package com.talnerel.wallet.activity.change_password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.lorvatix.mobile.sipkeyboard.DisorderType;
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType;
import com.google.gson.Gson;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.SuccessActivity;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.util.WalletUtils;

public class ChangeLoginPwdNextActivity extends RxLifecycleActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private Button nextButton;

    /**
     * Read once in initViews and passed to the SMS countdown.
     */
    private String phoneNumber;
    /**
     * The password verified on the previous screen. It is sent with the new one in changePassword
     * and compared against it in validateAndSubmit.
     */
    private String oldPassword;

    private SipEditText newPasswordEdit;
    private SipEditText confirmPasswordEdit;

    private ImageView firstToggleView;
    private ImageView secondToggleView;
    private Button sendCodeButton;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is shared by password submission and the SMS countdown. A null or
                    // empty obj, as from sendEmptyMessage, falls back to the send_sms_error
                    // string.
                    String smsMsg = (String) msg.obj;
                    MessageUtils.showToast(ChangeLoginPwdNextActivity.this,
                            TextUtils.isEmpty(smsMsg) ? getString(R.string.send_sms_error)
                                    : smsMsg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.wal_activity_change_login_pwd_next);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    private void bindClickListeners() {

        backButton.setOnClickListener(this);
        secondToggleView.setOnClickListener(this);
        firstToggleView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    private void initViews() {

        ActivityStack.addActivity(this);
        titleView = findViewById(R.id.wal_tx_title);
        titleView.setText(getString(R.string.change_login_pwd));
        backButton = findViewById(R.id.wal_iv_back);
        nextButton = findViewById(R.id.next);
        newPasswordEdit = findViewById(R.id.new_paw);
        confirmPasswordEdit = findViewById(R.id.new_paw_again);
        configureSipEditText(newPasswordEdit);
        configureSipEditText(confirmPasswordEdit);
        firstToggleView = findViewById(R.id.paw_hide);
        secondToggleView = findViewById(R.id.paw_hide_again);
        sendCodeButton = findViewById(R.id.tv_send_code);
        phoneNumber = UserInfoUtils.getPhoneNo(this);
        oldPassword = getIntent().getStringExtra("oldPwd");
    }

    /**
     * Runs off the main thread because changePassword returns the response text directly. The
     * result handling matches the first screen, except that unrecognised codes carry the server's
     * msg.
     */
    private void submitNewPassword(String newPassword) {
        try {
            String resultStr = ServerRequests.changePassword(
                    ChangeLoginPwdNextActivity.this, UrlUtils.getBaseUrl(ChangeLoginPwdNextActivity.this),
                    UserInfoUtils.getUserId(ChangeLoginPwdNextActivity.this),
                    UserInfoUtils.getLoginKey(ChangeLoginPwdNextActivity.this),
                    oldPassword, newPassword);

            Gson gson = WalletUtils.gsonInstance();
            HttpClientBean result = gson.fromJson(resultStr, HttpClientBean.class);

            if (result.getCode() != null && "00".equals(result.getCode().trim())) {
                LoadingUtils.dismissLoading();
                Intent intent = new Intent(ChangeLoginPwdNextActivity.this, SuccessActivity.class);
                intent.putExtra("successType", 2);
                startActivity(intent);
                finish();
            } else if (ErrorCodeUtil.isHandledErrorCode(result.getCode().trim())) {
                ErrorCodeUtil.handleErrorCode(ChangeLoginPwdNextActivity.this, result.getCode().trim());
            } else {
                // The server's msg travels as obj so the handler can show it. The exception path
                // below sends no obj and therefore gets the fallback text.
                WalletUtils.sendMessageWithObj(handler, 1,
                        result.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.sendEmptyMessage(handler, 1);
        }
    }

    /**
     * Checks run in order: validatePasswordConfirm on both fields, then the old-password
     * comparison. Example: old "abc123" and new "abc123 " trim to equal values, so the
     * wal_old_new_pwd_equal toast is shown and nothing is sent.
     */
    private void validateAndSubmit() {

        if (!WalletUtils.validatePasswordConfirm(this, newPasswordEdit,
                confirmPasswordEdit)) {
            return;
        }

        if (oldPassword.equals(newPasswordEdit.getText().toString().trim())) {
            MessageUtils.showToast(this, getString(R.string.wal_old_new_pwd_equal));
            return;
        }

        // The submitted value is read from the confirmation field, not the new-password field.
        String passwordConfirm = confirmPasswordEdit.getText().toString().trim();
        new Thread(() -> submitNewPassword(passwordConfirm)).start();
    }

    /**
     * Same settings as on the first screen: up to 16 characters on a QWERT layout with no key
     * disorder, masked on screen.
     */
    public void configureSipEditText(SipEditText sipEditText) {

        sipEditText.setDecimalPrecision(2);
        sipEditText.setLastCharacterShown(true);
        sipEditText.setKeyAnimation(true);
        sipEditText.setEncryptState(false);
        sipEditText.setHasButtonClickSound(false);
        sipEditText.setOutsideDisappear(true);
        sipEditText.setSipKeyboardType(SIPKeyboardType.QWERT_KEYBOARD);
        sipEditText.setOutputValueType(1);
        sipEditText.setCipherType(0);
        sipEditText.setDisorderType(DisorderType.NONE);
        sipEditText.setPasswordMaxLength(16);
        sipEditText.setPasswordMinLength(0);
        sipEditText.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.wal_iv_back:
                finish();
                break;

            case R.id.next:
                validateAndSubmit();
                break;

            case R.id.paw_hide:
                // Utils.showOrHidePwd receives the matching field and the tapped icon view.
                Utils.showOrHidePwd(this, newPasswordEdit, v);
                break;

            case R.id.paw_hide_again:
                Utils.showOrHidePwd(this, confirmPasswordEdit, v);
                break;

            case R.id.tv_send_code:
                // The handler is passed in, so any message 1 the countdown posts is toasted by the
                // handler above.
                WalletUtils.startSmsButtonCountdown(handler, this, sendCodeButton, 30, phoneNumber,
                        "", "", 15);
                break;

            default:
                break;
        }
    }
}
