/*
 * First step of password recovery: collects a phone number, the text in passwordInput (sent as the
 * captcha argument of the code request) and a verification code, then passes the phone number and
 * code to ForgetPwdNextActivity. Server work goes through the ForgetPwdPresenter held in the
 * presenter field, which reports back through the ForgetPwdView callbacks at the end of the class.
 * setPresenter stores the presenter and loads a captcha at once; showCaptcha keeps the captchaId
 * that the send-code request uses later. The next button starts disabled and is enabled once all
 * three fields have text, or when a code is requested.
 */
package com.talnerel.wallet.activity.forget_password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.CountDownTimerButton;

/**
 * 忘记密码
 */
public class ForgetPwdFirstActivity extends RxLifecycleActivity implements View.OnClickListener,
        TextWatcher, ForgetPwdView {

    /**
     * Title的文字
     */
    private TextView titleView, captchaHint;
    private EditText phoneInput, codeInput, passwordInput;
    /**
     * 发送验证码
     */
    private CountDownTimerButton sendCodeButton;
    /**
     * 下一步按钮
     */
    private Button nextButton;
    /**
     * 用户输入的手机号码
     */
    private String phoneNo;
    /**
     * Trimmed code typed by the user, read when next is pressed and forwarded to the second step.
     */
    private String verificationCode;
    /**
     * 退回的按钮
     */
    private ImageView backIcon, captchaImage, clearIcon;

    /**
     * captchaId stays empty until showCaptcha supplies one; password holds the last non-empty
     * passwordInput text accepted by checkPasswordInput.
     */
    private String captchaId = "", password = "";

    private ForgetPwdPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_forget_pwd);
        initViews();
        bindListeners();
    }

    /**
     * Must run after initViews, which finds every view used here.
     */
    private void bindListeners() {
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        sendCodeButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        captchaHint.setOnClickListener(this);
        // Only the phone field reports to the activity's own watcher, so the enabling check runs
        // on phone edits and not on edits to the other two fields.
        phoneInput.addTextChangedListener(this);

        // A second watcher on the same field shows the clear icon only while the field has text,
        // and restores the hint when it empties.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (phoneInput.getText().toString().isEmpty()) {
                    phoneInput.setHint(getString(R.string.input_phone));
                    phoneInput.setHintTextColor(ContextCompat.getColor(ForgetPwdFirstActivity.this, R.color.edittext_hint));
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        ActivityStack.addActivity(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(getString(R.string.forget_password_title));

        nextButton = (Button) findViewById(R.id.save_next_btn);
        nextButton.setEnabled(false);
        sendCodeButton = (CountDownTimerButton) findViewById(R.id.send_btn);
        phoneInput = (EditText) findViewById(R.id.phone_edit);
        passwordInput = (EditText) findViewById(R.id.new_pwd_edit);
        codeInput = (EditText) findViewById(R.id.code_edit);
        backIcon = (ImageView) findViewById(R.id.title_back_img);
        captchaImage = (ImageView) findViewById(R.id.captcha_image);
        clearIcon = (ImageView) findViewById(R.id.clear_phone_no_icon);
        clearIcon.setVisibility(View.INVISIBLE);
        captchaHint = (TextView) findViewById(R.id.tv_captcha_hint);

        // The new object is not stored here; the presenter field is assigned only in setPresenter.
        new ForgetPasswordPresenter(this);
    }

    /**
     * Stores the field text in password only when it is non-empty; a false return also shows a
     * toast, so callers can stop with a plain return.
     */
    private boolean checkPasswordInput() {
        if (passwordInput.getText().toString().isEmpty()) {
            MessageUtils.showToast(this, getString(R.string.please_input_pwd));
            return false;
        }
        password = passwordInput.getText().toString();
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in the order password, code, phone, so only the first failure is
            // reported. The password text is not forwarded: only the phone number and code go to
            // the next screen, and this screen then finishes.
            case R.id.save_next_btn:
                phoneNo = phoneInput.getText().toString().trim();
                verificationCode = codeInput.getText().toString().trim();
                if (!checkPasswordInput()) return;
                if (verificationCode.isEmpty()) {
                    MessageUtils.showToast(this, getString(R.string.please_input_vcode));
                    return;
                }
                if (WalletUtils.validatePhoneNumber(this, phoneNo)) {
                    Intent intent = new Intent(this, ForgetPwdNextActivity.class);
                    intent.putExtra("phoneNo", phoneNo);
                    intent.putExtra("verificationCode", verificationCode);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.send_btn:
                // Enables next before any validation, so the button stays on even if the send
                // fails. The request carries the current captchaId, which is empty if no captcha
                // has loaded, and the passwordInput text as the captcha argument.
                nextButton.setEnabled(true);
                phoneNo = phoneInput.getText().toString().trim();
                if (WalletUtils.validatePhoneNumber(this, phoneNo)) {
                    if (!checkPasswordInput()) return;
                    presenter.sendResetRequest(phoneNo, "findPwd", captchaId, password);
                }
                break;
            case R.id.title_back_img:
                finish();
                break;
            // After the phone is cleared, control falls into the captcha branch, whose phone check
            // decides whether a refresh runs.
            case R.id.clear_phone_no_icon:
                phoneInput.setText("");
                clearIcon.setVisibility(View.INVISIBLE);
                // falls through to the captcha refresh
            case R.id.captcha_image:
            case R.id.tv_captcha_hint:
                if (!WalletUtils.validatePhoneNumber(this, phoneInput.getText().toString().trim()))
                    return;
                // isFastDoubleClick is inherited; when it returns true the click is dropped, so
                // quick repeated taps do not each request a captcha.
                if (isFastDoubleClick()) return;
                presenter.refreshCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the countdown, calls presenter.onDestroy and removes the screen from ActivityStack,
     * undoing the registration made in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendCodeButton != null) sendCodeButton.cancelCountDown();
        presenter.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Enables next once phone, password and code are all non-empty. Nothing here disables it
     * again, and afterTextChanged repeats the same check.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String sPhone = phoneInput.getText().toString();
        String sPassword = passwordInput.getText().toString();
        String sCode = codeInput.getText().toString();

        if (!TextUtils.isEmpty(sPhone) && !TextUtils.isEmpty(sPassword) && !TextUtils.isEmpty(sCode)) {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String sPhone = phoneInput.getText().toString();
        String sPassword = passwordInput.getText().toString();
        String sCode = codeInput.getText().toString();

        if (!TextUtils.isEmpty(sPhone) && !TextUtils.isEmpty(sPassword) && !TextUtils.isEmpty(sCode)) {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Decodes the Base64 image into a bitmap, shows the image in place of the hint, and keeps
     * captchaId for the next send-code request.
     */
    @Override
    public void showCaptcha(String base64Captcha, String captchaId) {
        captchaImage.setVisibility(View.VISIBLE);
        captchaHint.setVisibility(View.GONE);
        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(base64Captcha);
        captchaImage.setImageBitmap(bitmap);
        this.captchaId = captchaId;
    }

    /**
     * Shows the clickable hint in place of the image; tapping it takes the same refresh path as
     * tapping the image.
     */
    @Override
    public void showCaptchaPlaceholder() {
        captchaImage.setVisibility(View.GONE);
        captchaHint.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the presenter and requests the first captcha right away.
     */
    @Override
    public void setPresenter(ForgetPwdPresenter presenter) {
        this.presenter = presenter;
        presenter.refreshCaptcha();
    }

    @Override
    public void showLoading(String message, int timeOut) {
        LoadingUtils.showLoading(this, message, 0, timeOut);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showError(String message) {
        // A null or empty message falls back to the generic verification-code failure text.
        message = TextUtils.isEmpty(message) ? getString(R.string.getverifycode_fail) : message;
        MessageUtils.showToast(this, message);
    }

    @Override
    public void showToast(String message) {
        MessageUtils.showToast(this, message);
    }

    /**
     * Starts the send button's countdown, which onDestroy cancels.
     */
    @Override
    public void onCodeSent() {
        sendCodeButton.startCountDown();
        MessageUtils.showToast(this, getString(R.string.msg_verificationcodesuccess));
    }
}
