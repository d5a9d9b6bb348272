/*
 * First step of changing the login password: the user types the current password into a
 * SipEditText, and the server checks it before the flow moves on. Tapping next first checks a
 * lockout timestamp stored in the userInfo preferences, then verifies the password on a background
 * thread. Failures post message 1 to the handler, which counts them in the shared ScanConfig
 * counter and stores a new lockout time on every fifth failure. On success the counter resets and
 * the password goes to ChangeLoginPwdNextActivity as the oldPwd extra.
 */
package com.talnerel.wallet.activity.change_password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talnerel.base.emv.ScanConfig;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

public class ChangeLoginPwdActivity extends RxLifecycleActivity implements View.OnClickListener {

    private TextView titleView;
    private SipEditText passwordEdit;
    private ImageView backButton;
    private Button nextButton;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ScanConfig.paywaesRequstCount += 1;

                    // The counter is static in ScanConfig and keeps rising across lockouts.
                    // errorTime is written on failures 5, 10, 15 and so on, so after the fifth,
                    // the next lockout starts at the tenth failure.
                    if (ScanConfig.paywaesRequstCount % 5 == 0) {
                        // 记录原密码错误的时间
                        long currentTime = System.currentTimeMillis();
                        SharedPreferences.Editor sharedPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                        sharedPre.putLong("errorTime", currentTime);
                        // commit writes synchronously, so the timestamp is saved before the toast
                        // appears.
                        sharedPre.commit();
                    }
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(ChangeLoginPwdActivity.this, getString(R.string.tx_password_error));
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
        setContentView(R.layout.wal_activity_change_login_pwd);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * Refuses to verify without a network connection. Otherwise it shows the loading dialog and
     * lets the request through only when the time since errorTime exceeds
     * ScanConfig.timeoutMillis.
     */
    private void checkErrorLimitAndVerify(String password) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(this, getString(R.string.wal_network_error));
            return;
        }

        LoadingUtils.showLoading(this, null, 0,
                10);

        SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The default of 0 means no lockout has been recorded. offTime then equals the current
        // epoch millis, which passes unless timeoutMillis is larger. Example: errorTime T and a
        // click at T+60000 give offTime 60000.
        long errorTime = pref.getLong("errorTime", 0);
        // 距上次记录错误时间超过锁定时长才允许再次验证密码
        long offTime = System.currentTimeMillis() - errorTime;
        if (offTime > ScanConfig.timeoutMillis) {// 开始验证密码
            // validatePassword returns the response text directly, so it runs on a plain thread
            // instead of the main thread.
            new Thread(() -> verifyOldPassword(password)).start();
        } else {// 错误次数超限
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(ChangeLoginPwdActivity.this, "密码错误次数超限,请10分钟后再试");
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void initViews() {
        // Paired with removeActivity in onDestroy. Both must stay in place for ActivityStack to
        // stay consistent.
        ActivityStack.addActivity(this);
        titleView = findViewById(R.id.wal_tx_title);
        titleView.setText(getString(R.string.change_login_pwd));
        backButton = findViewById(R.id.wal_iv_back);
        passwordEdit = findViewById(R.id.old_password);
        configureSipEditText(passwordEdit);
        // The field does not start out focused.
        passwordEdit.clearFocus();
        nextButton = findViewById(R.id.next);
    }

    /**
     * Runs on the background thread. A trimmed code of "00" is success, codes that ErrorCodeUtil
     * recognises go to its handler, and anything else counts as a wrong password through message
     * 1. Any exception, parse failures included, also sends message 1.
     */
    private void verifyOldPassword(String password) {
        try {
            String resultStr = ServerRequests.validatePassword(
                    ChangeLoginPwdActivity.this, UrlUtils.getBaseUrl(ChangeLoginPwdActivity.this),
                    UserInfoUtils.getUserId(ChangeLoginPwdActivity.this),
                    UserInfoUtils.getLoginKey(ChangeLoginPwdActivity.this),
                    password);

            Gson gson = WalletUtils.gsonInstance();
            HttpClientBean result = gson.fromJson(resultStr, HttpClientBean.class);
            // 验证成功时重置密码错误次数
            if (result.getCode() != null && "00".equals(result.getCode().trim())) {
                LoadingUtils.dismissLoading();
                ScanConfig.paywaesRequstCount = 0;
                Intent intent = new Intent(ChangeLoginPwdActivity.this,
                        ChangeLoginPwdNextActivity.class);
                // The next screen sends this value to the server together with the new password.
                intent.putExtra("oldPwd", password);
                startActivity(intent);
                finish();
            } else if (ErrorCodeUtil.isHandledErrorCode(result.getCode().trim())) {
                ErrorCodeUtil.handleErrorCode(ChangeLoginPwdActivity.this, result.getCode().trim());
            } else {
                WalletUtils.sendEmptyMessage(handler, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WalletUtils.sendEmptyMessage(handler, 1);
        }
    }

    /**
     * QWERT layout, no key disorder, at most 16 characters with no minimum, masked with
     * PasswordTransformationMethod and the last character shown. ChangeLoginPwdNextActivity uses
     * the same settings.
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
        sipEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wal_iv_back:
                finish();
                break;
            case R.id.next:
                // The input is trimmed, so leading or trailing spaces never reach the check. When
                // isEmptyWithToast returns true, nothing is sent.
                String oldPassword = passwordEdit.getText().toString().trim();
                if (!WalletUtils.isEmptyWithToast(this, oldPassword)) {
                    checkErrorLimitAndVerify(oldPassword); // 检查错误次数，成功才发起网络请求
                }
                break;
            default:
                break;
        }
    }
}
