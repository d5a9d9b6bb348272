/*
 * Second step of password recovery: takes the phone number and verification code from the first
 * step's intent, reads a new password twice through secure keyboard inputs, and sends the reset to
 * the server. submit validates the pair, shows a loading dialog and runs requestReset on a worker
 * thread. handleResponse then either opens the success screen or posts message 2 to resultHandler,
 * which shows the error on the main thread and clears both inputs.
 */
package com.talnerel.wallet.activity.forget_password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.lorvatix.mobile.sipkeyboard.DisorderType;
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.event.PasswordResetEvent;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.SuccessActivity;
import com.talnerel.wallet.util.WalletUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 忘记密码
 */
public class ForgetPwdNextActivity extends RxLifecycleActivity implements View.OnClickListener {

    /**
     * 新密码及确认密码的输入框
     */
    private SipEditText passwordInput, confirmInput;
    /**
     * 保存按钮
     */
    private Button submitButton;
    /**
     * 用户传过来的手机号码信息
     */
    private String phoneNo;
    /**
     * Code from the first step, sent to the server with the new password.
     */
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_forget_pwd_next);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        ActivityStack.addActivity(this);
        passwordInput = (SipEditText) findViewById(R.id.new_pwd_ipt);
        confirmInput = (SipEditText) findViewById(R.id.sure_pwd_ipt);
        setupSipInput(passwordInput);
        setupSipInput(confirmInput);
        submitButton = (Button) findViewById(R.id.save_next_btn);
        submitButton.setText("保存");

        // Each extra stays null when absent and is sent unchanged.
        Intent intent = getIntent();
        if (intent != null) {
            phoneNo = getIntent().getStringExtra("phoneNo");
            verificationCode = getIntent().getStringExtra("verificationCode");
        }
    }

    /**
     * Returns without a request when validatePasswordConfirm rejects the two inputs; otherwise the
     * blocking request runs off the main thread behind a loading dialog with timeout argument 10.
     */
    private void submit() {
        if (!WalletUtils.validatePasswordConfirm(this, passwordInput, confirmInput)) {
            return;
        }
        LoadingUtils.showLoading(this, null, 0, 10);
        new Thread(() -> requestReset()).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there.
     * Message 2 means failure: a String in obj is shown as it is, and a null obj gets the
     * reset-failed text. Both password fields are then cleared for re-entry.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                String error = "";
                LoadingUtils.dismissLoading();
                if (null != msg.obj && msg.obj instanceof String) {
                    error = (String) msg.obj;
                    MessageUtils.showToast(ForgetPwdNextActivity.this, error);
                } else {
                    error = getString(R.string.resetpassword_fail);
                    MessageUtils.showToast(ForgetPwdNextActivity.this, error);
                }
                passwordInput.setText("");
                passwordInput.setFocusable(true);
                confirmInput.setText("");
            }
        }
    };

    /**
     * Runs on the worker thread; the confirm field supplies the trimmed password. Any exception,
     * including a failed request or a response that cannot be parsed, posts message 2 with no
     * text.
     */
    private void requestReset() {
        String password = confirmInput.getText().toString().trim();
        String response = null;
        try {
            response = ServerRequests.findPassword(this, UrlUtils.getBaseUrl(this),
                    phoneNo, password,
                    verificationCode);
            handleResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.sendEmptyMessage(resultHandler, 2);
        }
    }

    /**
     * Success is a code of "00" after trimming. On success this dismisses the loading dialog,
     * posts PasswordResetEvent with the new password, opens SuccessActivity with successType 1 and
     * finishes; otherwise the server's msg goes to the handler.
     */
    private void handleResponse(String response) {
        HttpClientBean clientBean = WalletUtils.gsonInstance().fromJson(response, HttpClientBean.class);
        if (clientBean.getCode() != null && "00".equals(clientBean.getCode().trim())) {
            LoadingUtils.dismissLoading();
            EventBus.getDefault().post(new PasswordResetEvent(confirmInput.getText().toString().trim()));
            Intent intent = new Intent(this, SuccessActivity.class);
            intent.putExtra("successType", 1);
            startActivity(intent);
            finish();
        } else {
            if (clientBean != null) {
                WalletUtils.sendMessageWithObj(resultHandler, 2, clientBean.getMsg());
            } else {
                WalletUtils.sendEmptyMessage(resultHandler, 2);
            }
        }
    }

    /**
     * Sets up a secure keyboard field: QWERTY layout, keys in fixed order, encrypt state off, at
     * most 16 characters, and masked display through the password transformation.
     */
    public void setupSipInput(final SipEditText inputView) {
        inputView.setDecimalPrecision(2);
        inputView.setLastCharacterShown(true);
        inputView.setKeyAnimation(true);
        inputView.setEncryptState(false);
        inputView.setHasButtonClickSound(false);
        inputView.setOutsideDisappear(true);
        inputView.setSipKeyboardType(SIPKeyboardType.QWERT_KEYBOARD);
        inputView.setOutputValueType(1);
        inputView.setCipherType(0);
        inputView.setDisorderType(DisorderType.NONE);
        inputView.setPasswordMaxLength(16);
        inputView.setPasswordMinLength(0);
        inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_next_btn:
                submit();
                break;
            case R.id.title_back_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the registration that initViews added to ActivityStack.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
