/*
 * Second step of adding a bank card: it collects the SMS code for a bind request that the
 * card-info screen passes in as the "BindCardReq" Parcelable extra once that screen's SMS send has
 * succeeded. Taps go through onClick to the presenter, which answers through the BindCardView
 * callbacks. A successful send re-arms the countdown, failures are shown in the hint line, and a
 * successful bind opens the result screen. The presenter is created in initViews and released in
 * onDestroy.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.add_bank_card.protocol.BindCardReq;
import com.talnerel.wallet.activity.quick_trade.result.QuickBindSuccActivity;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.CountDownTimerButton;

/**
 * 输入短信验证码的界面
 */
public class AddBankCardAcvity extends BaseActivity implements BindCardView, View.OnClickListener, TextWatcher {
    private TextView titleText;
    private EditText smsCodeInput;
    private TextView smsHintText;
    private TextView phoneNoText;
    private CountDownTimerButton sendCodeButton;
    private Button submitButton;

    private BindCardPresenter presenter;

    /**
     * Built and filled by the previous screen. It stays null if the extra is missing, and then
     * submit and resend both do nothing.
     */
    private BindCardReq bindCardReq;

    private void initViews() {
        smsHintText = findViewById(R.id.textSmsContent);
        smsCodeInput = findViewById(R.id.et_smsValidateNumber);
        smsCodeInput.addTextChangedListener(this);
        titleText = findViewById(R.id.title_mid);
        findViewById(R.id.iv_back_layout).setOnClickListener(view -> onBackClick(view));
        submitButton = findViewById(R.id.btn_next_addBankCard);
        submitButton.setOnClickListener(this::onClick);
        phoneNoText = findViewById(R.id.lblPhoneNo);
        sendCodeButton = findViewById(R.id.layout_btn_get_smsValidateNumber);
        sendCodeButton.setOnClickListener(this::onClick);

        titleText.setText("\u9a8c\u8bc1\u624b\u673a");
        if (getIntent() != null) {
            bindCardReq = getIntent().getParcelableExtra("BindCardReq");
            if (bindCardReq != null) {
                smsHintText.setText(getString(R.string.hint_sms_sent, MaskUtils.maskPhoneNo(bindCardReq.getPhoneNo())));
                phoneNoText.setText(MaskUtils.maskPhoneNo(bindCardReq.getPhoneNo()));
            }
        }

        // the presenter hands itself back through setPresenter
        new BindCardPresenterImpl(this);
        // The previous screen opens this one only after its send succeeded, so the countdown
        // starts at once without sending again.
        sendCodeButton.startCountDown();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_addBankCard:
                submitSmsCode();
                break;
            case R.id.layout_btn_get_smsValidateNumber:
                resendSmsCode();
                break;
            default:
                break;
        }
    }

    private void submitSmsCode() {
        String smsCode = smsCodeInput.getText().toString().trim();
        // Whitespace-only input still enables the button, because afterTextChanged sees non-empty
        // text, but it is rejected here after trim.
        if (TextUtils.isEmpty(smsCode)) {
            MessageUtils.showToast(this, getString(R.string.hint_input_sms));
            return;
        }


        if (bindCardReq != null) {
            // The code is written into the same request object the previous screen built, so
            // bindCard carries every card field plus this code.
            bindCardReq.setSmsCode(smsCode);
            presenter.bindCard(bindCardReq);
        }
    }

    private void resendSmsCode() {
        if (bindCardReq != null) {
            // Resend passes the unchanged request. The countdown restarts only when the presenter
            // reports onSmsSent.
            presenter.sendBindSms(this, bindCardReq);
        }
    }

    @Override
    public void setPresenter(BindCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSmsSent() {
        // The code has just been sent again: the countdown restarts and the hint names the phone.
        sendCodeButton.startCountDown();
        if (bindCardReq != null && !TextUtils.isEmpty(bindCardReq.getPhoneNo())) {
            smsHintText.setText(getString(R.string.hint_sms_sent, bindCardReq.getPhoneNo()));
        }
    }

    @Override
    public void onSmsFailed(String message) {
        smsHintText.setText(message);
    }

    @Override
    public void onBindSuccess() {
        // finish removes this screen, so Back from the result screen does not return to code
        // entry.
        startActivity(new Intent(mContext, QuickBindSuccActivity.class));
        finish();
    }

    @Override
    public void onBindFailed(String message) {
        showToast(message);
        smsHintText.setText(message);
    }

    public void showToast(String msg) {
        MessageUtils.showToast(this, msg);
    }

    @Override
    public void showHtmlPage(String html) {
        if (TextUtils.isEmpty(html)) {
            MessageUtils.showToast(this, "\u8bf7\u6c42\u5931\u8d25 \u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }

        // Non-empty HTML is opened as a page and this screen closes. Empty content only shows a
        // fixed toast and keeps the screen open.
        WebLauncher.openWebPage(this, "", html, true);
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card_acvity);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (sendCodeButton != null) {
            // Stops the button's running countdown when the screen goes away. The null check
            // covers a destroy that comes before initViews assigned the button.
            sendCodeButton.cancelCountDown();
        }
        // Relies on initViews having run, since the presenter only arrives through setPresenter
        // from the constructor call there.
        presenter.destroy();
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the submit button disabled while the code box is empty.
        submitButton.setEnabled(!TextUtils.isEmpty(s));
    }
}
