/*
 * Screen where the user enters a card number (typed, or filled in by the bank-card scanner), a
 * phone number, a month/year expiry from a picker, the CVN and an SMS code, and hands them to a
 * BindCardPresenterImpl. The resend button checks the card and phone and asks the presenter for an
 * SMS code; the next button also checks the code and asks the presenter to bind the card. The
 * presenter calls back onSmsSent, which starts the button countdown, and onBindSuccess, which
 * closes the screen a second later. Lifecycle hooks track time spent in the background and clear
 * the card number after ten seconds or more away.
 */
package com.talnerel.wallet.module_face_pay.bindcard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.talnerel.wallet.R;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.CountDownTimerButton;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FacePayBindCardActivity extends BaseTitleActivity implements BindCardView {


    @BindView(R.id.et_credit_card_number4)
    EditText mEtCreditCardNumber4;
    @BindView(R.id.et_mobile_number4)
    EditText mEtMobileNumber4;
    @BindView(R.id.tv_term_of_validity4)
    TextView mTvTermOfValidity4;
    @BindView(R.id.id_bind_card_cvn)
    EditText mIdBindCardCvn;
    @BindView(R.id.et_verification_code4)
    EditText mEtVerificationCode4;
    @BindView(R.id.btn_resend_add_bank_card)
    CountDownTimerButton mBtnResendAddBankCard;
    @BindView(R.id.btn_next_bindCreditCard)
    Button mBtnNextBindCreditCard;
    @BindView(R.id.iv_bind_scan)
    ImageView mIvBindScan;

    @BindView(R.id.tv_sup_bank_card)
    TextView mTvSupBankCard;

    @BindView(R.id.tv_tips)
    TextView tvTips;
    /**
     * Set in onStop and cleared in onResume, so the background-time check runs only when the
     * screen was actually stopped, not after a mere pause.
     */
    private boolean wasStopped;
    private String cardNumber;
    private String mobileNumber;
    /**
     * cvn and validDate start empty; readInputs overwrites every input field before each request.
     */
    private String cvn = "";
    private String validDate = "";
    private String verificationCode;
    BindCardPresenter presenter;
    private String bindCusNo;

    /**
     * Used before binding: the card number must pass the minimum-length check, the phone the phone
     * check, and the SMS code the code check; CVN and expiry are not checked here. Each
     * WalletUtils check receives this activity, and the first failing one short-circuits the rest.
     */
    private boolean isAllInputValid() {
        readInputs();
        if (WalletUtils.validateMinLength10(this, cardNumber)
                && WalletUtils.validatePhoneNumber(this, mobileNumber)
                && WalletUtils.validateCodeFlag(this, verificationCode, true)) {
            // The picker writes MM/yy, which is five characters, so the slash is removed and MMyy
            // is sent; any other length is sent as read, including empty.
            if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {
                String[] dates = validDate.split("/");
                validDate = dates[0] + dates[1];
            }

            return true;
        }

        return false;
    }

    /**
     * Same as isAllInputValid without the SMS code check, since no code exists before the SMS is
     * sent.
     */
    private boolean isSmsInputValid() {
        readInputs();
        if (WalletUtils.validateMinLength10(this, cardNumber)
                && WalletUtils.validatePhoneNumber(this, mobileNumber)) {
            if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {
                String[] dates = validDate.split("/");
                validDate = dates[0] + dates[1];
            }

            return true;
        }

        return false;
    }

    /**
     * Refreshes all five input fields from the views; the card field may hold the space-grouped
     * form set after a scan, so spaces are stripped to leave the bare digits.
     */
    private void readInputs() {
        cardNumber = mEtCreditCardNumber4.getText().toString().trim();
        if (!TextUtils.isEmpty(cardNumber)) {
            cardNumber = cardNumber.replaceAll(" ", "");
        }

        mobileNumber = mEtMobileNumber4.getText().toString().trim();
        cvn = mIdBindCardCvn.getText().toString();
        validDate = mTvTermOfValidity4.getText().toString().trim();
        verificationCode = mEtVerificationCode4.getText().toString().trim();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_pay_bind_card;
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(View view) {
        initTitleBar();
        // The presenter holds this activity as its view and reads its context right away.
        setPresenter(new BindCardPresenterImpl(this));
        // Attached here and released in onDestroy; the scan result arrives through
        // onActivityResult.
        SystemOcrClient.getInstance().attach(this);

        setTitleText("添加本人银行卡");
        // Passed unchanged into both presenter requests; null if the launching intent lacks this
        // extra.
        bindCusNo = getIntent().getStringExtra("bindCusNo");
        mBtnNextBindCreditCard.setEnabled(true);

        tvTips.setText(String.format(getString(R.string.make_sure_self_card),
                MaskUtils.maskName(UserInfoUtils.getPersonalName(this))));
    }

    @Override
    public void onBindSuccess() {
        // Closes the screen one second after success, after the presenter has already shown its
        // success toast.
        AsyncExecutor.postDelayed(() -> closeActivity(), 1000);
    }

    /**
     * Given to the permission request for the scanner; when a rationale is due, it shows a dialog
     * whose buttons resume or cancel the pending request.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) -> {
        showRationaleDialog(requestCode, rationale);
    };

    private void closeActivity() {
        this.finish();
    }

    private void showRationaleDialog(int i, Rationale rationale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.waring_tip)
                .setMessage(R.string.message_photo_permission_rationale);
        builder.setPositiveButton(R.string.btn_dialog_yes_permission, (dialog, which) -> {
            dialog.cancel();
            rationale.resume();
        });
        builder.setNegativeButton(R.string.btn_dialog_no_permission, (dialog, which) -> {
            dialog.cancel();
            rationale.cancel();
        });
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resets the background timestamp before onResume runs, so time spent in the scanner or
        // any other started activity does not trigger the ten-second card clearing.
        UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 400 with RESULT_OK is treated as a finished bank-card scan; the number is
        // read from SystemOcrClient and shown with spaces, and only a fixed message is logged.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {

            cardNumber = SystemOcrClient.getInstance().getBankCardResult().getBankCardNumber();
            LogUtils.error(TAG, "cardNo recognized");

            mEtCreditCardNumber4.setText(WalletUtils.formatCardNumberSpaces(cardNumber));

        }
    }

    private String formatDate(final Date date) {
        LogUtils.debug("getTime()", "choice date millis: " + date.getTime());
        // Two-digit month, slash, two-digit year: the five-character form that the validation
        // methods later shorten.
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
        return sdf.format(date);
    }

    private void onDateSelected(Date date, View v) {
        mTvTermOfValidity4.setText(formatDate(date));
    }

    @Override
    public void onSmsSent() {
        showToast("发送成功");
        mBtnResendAddBankCard.startCountDown();
    }

    private void showDatePicker() {
        final TimePickerBuilder pickerBuilder = new TimePickerBuilder(this, (date, v) -> {
            onDateSelected(date, v);
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isDialog(true);

        pickerBuilder.setTitleText("");
        pickerBuilder.setBgColor(getResources().getColor(R.color.white));
        pickerBuilder.setLineSpacingMultiplier(2.0F);

        final TimePickerView pickerView = pickerBuilder.build();
        final Dialog dialog = pickerView.getDialog();
        // When shown as a dialog, the picker container is stretched to full width and pinned to
        // the bottom of the window with a light dim.
        if (dialog != null) {
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_scale_anim);//修改动画样式
                window.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                window.setDimAmount(0.1f);
            }
        }
        pickerView.show();
    }

    public void setPresenter(BindCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(String txt) {
        LoadingUtils.showLoading(this, txt, 0, 60);
    }

    @Override
    public void showToast(String string) {
        MessageUtils.showToast(this, string);
    }

    @Override
    @OnClick({R.id.iv_bind_scan, R.id.tv_term_of_validity4, R.id.btn_resend_add_bank_card, R.id.btn_next_bindCreditCard,
            R.id.tv_sup_bank_card})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bind_scan:
                if (AndPermission.hasPermission(mContext, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SystemOcrClient.getInstance().startBankCardScan();
                } else {
                    // Without camera and storage permission, the scan is not started directly;
                    // permission is requested with code 302 through WalletUtils, using the
                    // rationale listener above.
                    WalletUtils.requestPermissionWithRationale(this, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.tv_term_of_validity4:
                showDatePicker();
                break;
            case R.id.btn_resend_add_bank_card:
                // The presenter gets the fields that readInputs just filled, with the expiry
                // already shortened.
                if (isSmsInputValid()) {
                    presenter.sendSms(bindCusNo, mobileNumber, cardNumber, cvn, validDate);
                }
                break;
            case R.id.btn_next_bindCreditCard:
                if (isAllInputValid()) {
                    presenter.bindCard(bindCusNo, mobileNumber, cardNumber, cvn, validDate, verificationCode);
                }
                break;

            case R.id.tv_sup_bank_card:
                String url = UrlUtils.getBaseUrl(this);
                // Drops the last path segment of the base URL, ignoring a trailing slash, and
                // appends the agreement path: a base ending in a/b/ becomes one ending in a/
                // followed by that path.
                url = url.substring(0, url.lastIndexOf("/", url.length() - 1 - 1) + 1) + getResources().getString(R.string.face_support_agreement);
                WebLauncher.openWebPage(this, "支持信用卡列表", url, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner attached in initData and stops the resend countdown if the button
        // is still bound.
        SystemOcrClient.getInstance().release();

        if (mBtnResendAddBankCard != null) {
            mBtnResendAddBankCard.cancelCountDown();
        }
    }

    @Override
    protected void onPause() {
        LogUtils.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!wasStopped) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long appBackgroundTime = UserInfoUtils.getAppBackgroundTime();
        // Elapsed whole seconds since the stored background time; at ten or more, for example
        // leaving at 0 ms and returning at 12000 ms, both the card number field and the stored
        // value are cleared.
        if ((currentTime - appBackgroundTime) / 1000 >= 10) {
            mEtCreditCardNumber4.setText("");
            cardNumber = "";
        }

        wasStopped = false;
    }

    @Override
    protected void onStop() {
        LogUtils.debug(TAG, "onStop");
        // Recording the time here starts the ten-second window that onResume checks.
        UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
        wasStopped = true;
        super.onStop();
    }

    @Override
    public void dismissLoading() {
        LoadingUtils.dismissLoading();
    }
}
