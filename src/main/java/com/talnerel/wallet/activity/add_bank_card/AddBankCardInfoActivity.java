/*
 * First step of binding a bank card: a form for holder name, ID number, phone, card number, card
 * type and bank, plus expiry and security code for credit cards. On open it loads the customer's
 * profile in the background and shows the name and ID masked as hints. Leaving the card-number
 * box, or finishing a camera scan, looks up the bank and card type in the background and refreshes
 * those views. Submit validates the form, builds a BindCardReq and asks the presenter to send the
 * bind SMS; onSmsSent then hands that request to the SMS-code screen. onStop and onResume together
 * clear the card number after ten or more seconds in the background.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.face_pay.SupportBankBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.add_bank_card.protocol.BindCardReq;
import com.talnerel.wallet.bean.BankInfo;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.module_unionpay.CardTypeDialog;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.TipDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 添加银行卡
 */
public class AddBankCardInfoActivity extends BaseWithPermissionActivity implements TextWatcher, BindCardView {

    @BindView(R.id.next_layout)
    RelativeLayout mNextLayout;
    @BindView(R.id.title_mid)
    TextView mTitleMid;
    @BindView(R.id.et_user_name)
    EditText mEtUserName;
    @BindView(R.id.et_ID_card_no)
    EditText mEtIDCardNo;
    @BindView(R.id.et_mobile_number)
    EditText mEtMobileNumber;
    @BindView(R.id.tv_term_of_validity)
    TextView mTvTermOfValidity;
    @BindView(R.id.bindcard_cvn)
    EditText bindCardCvn;
    @BindView(R.id.cb_agreement)
    CheckBox mCbAgreement;
    @BindView(R.id.tv_service_agreement)
    TextView mTvSerAgree;
    @BindView(R.id.tv_support)
    TextView mTvInfoAgree;
    @BindView(R.id.btn_next_addBankCard)
    Button mBtnNextAddBankCard;
    @BindView(R.id.tv_bank_name)
    TextView mTvBankName;
    @BindView(R.id.tv_card_type)
    TextView mTvCardType;
    @BindView(R.id.ll_credit_attribute)
    LinearLayout mLlCreditAttribute;
    @BindView(R.id.et_bank_card_number)
    EditText mEditBankCardNumber;

    /**
     * Holds card type, bank code and name, and number for the form. checkBankName replaces the
     * whole object, so a bank picked by hand earlier is dropped.
     */
    private CardBean cardBean;
    /**
     * Card number without spaces, kept in step with the box by fillCardNumber, submit and the
     * background reset in onResume.
     */
    private String bankCardNo;
    /**
     * Card picture text taken from the intent and re-encoded in initViews, or the picture path
     * from a camera scan.
     */
    private String bankCardPic = "";
    /**
     * Holder name and ID number from the customer profile. Submit overwrites them with typed text,
     * and empty boxes fall back to these values.
     */
    private String cardholderName;
    private String identityNo;
    private BindCardPresenter presenter;
    private BindCardReq bindCardReq;
    /** Set in onStop; the next onResume checks how long the screen was in the background. */
    private boolean wasStopped;

    /**
     * Shown when the camera permission request needs a rationale: the positive button resumes the
     * request and the negative one cancels it.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int i, final Rationale rationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_title).setMessage(R.string.mgs_camera_permission);
            builder.setPositiveButton(R.string.confirm_yes, (dialog, which) -> {
                dialog.cancel();
                rationale.resume();
            });
            builder.setNegativeButton(R.string.confirm_no, (dialog, which) -> {
                dialog.cancel();
                rationale.cancel();
            });
            builder.show();
        }
    };

    @Override
    protected void initViews() {
        // The views are bound (ButterKnife) by the base screen before initViews runs.

        cardBean = new CardBean();
        mEtUserName.addTextChangedListener(this);
        mEtIDCardNo.addTextChangedListener(this);
        mEtMobileNumber.addTextChangedListener(this);

        // Registers this screen with the scanning client before any scan can start; onDestroy
        // releases it.
        SystemOcrClient.getInstance().attach(this);
        WalletUtils.addBankCardFormatter(this, mEditBankCardNumber);

        bankCardPic = getIntent().getStringExtra("bankCardPicStr");

        if (!TextUtils.isEmpty(bankCardPic)) {
            // The picture is decoded with 400 and 800 passed as sizes, compressed with a 200 *
            // 1024 = 204,800-byte limit and stored as Base64 text.
            bankCardPic = Base64Util.encodeToString(
                    WalletUtils.compressToLimit(WalletUtils.decodeSampledBitmap(bankCardPic, 400, 800), 200 * 1024));
        }

        // initTitle also creates the presenter and starts the profile load, so both happen during
        // initViews.
        initTitle();

        mEtUserName.setOnFocusChangeListener((v, hasFocus) -> onUserNameFocusChange(v, hasFocus));
        mEtIDCardNo.setOnFocusChangeListener((v, hasFocus) -> onIdNoFocusChange(v, hasFocus));
        mEditBankCardNumber.setOnFocusChangeListener((v, hasFocus) -> onCardNumberFocusChange(v, hasFocus));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_bank_card;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshing the background timestamp here, before onResume runs, stops the ten-second
        // rule in onResume from wiping a number just scanned or a bank just chosen.
        UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 400 with RESULT_OK is read as a finished scan. The number fills the box and
        // starts a bank lookup, and the scan's picture path replaces bankCardPic.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            String cardNo = SystemOcrClient.getInstance().getBankCardResult().getBankCardNumber();
            fillCardNumber(cardNo);

            bankCardPic = SystemOcrClient.getInstance().getPicPath();

        } else if (requestCode == 1000 && data != null) {
            SupportBankBean bankBean = (SupportBankBean) data.getSerializableExtra("SupportBankBean");
            if (bankBean != null) {
                cardBean.setBankCode(bankBean.getBankCode());
                cardBean.setBankName(bankBean.getBankName());
                mTvBankName.setText(bankBean.getBankName());
            }
        }
    }

    @OnClick({R.id.iv_back_layout, R.id.tv_term_of_validity, R.id.cb_agreement,
            R.id.btn_next_addBankCard, R.id.iv_question_icon_two, R.id.iv_question_icon_one,
            R.id.iv_question_icon_three, R.id.tv_service_agreement,
            R.id.tv_support, R.id.iv_camera_scan, R.id.tv_card_type, R.id.tv_bank_name})
    public void onClick(View view) {
        String title, url;

        switch (view.getId()) {
            case R.id.iv_back_layout:
                finish();
                break;

            case R.id.iv_question_icon_one:
                TipDialog.newInstance(R.string.title_tip_fee, R.drawable.ic_question, R.string.hint_abroad_fee)
                        .show(getSupportFragmentManager(), "");
                break;

            case R.id.iv_question_icon_two:
                TipDialog.newInstance(R.string.title_tip_security, R.drawable.ic_safety_guarantee, R.string.blank)
                        .show(getSupportFragmentManager(), "");
                break;

            case R.id.iv_question_icon_three:
                TipDialog.newInstance(R.string.title_tip_other, R.drawable.ic_tip_other, R.string.hint_tip_other)
                        .show(getSupportFragmentManager(), "");
                break;

            case R.id.tv_service_agreement:
                String bankAgreement = UrlUtils.getBaseUrl(context);
                // The base URL is cut after the last slash before its final character, which drops
                // its last path segment, and then the agreement path is appended. For x/api/app/
                // (length 10) the search starts at index 8, finds the slash at 5, and keeps
                // x/api/.
                url = bankAgreement.substring(0, bankAgreement.lastIndexOf("/", bankAgreement.length() - 1 - 1) + 1) + getResources().getString(R.string.service_bank_card_agreement_url);
                title = "\u670d\u52a1\u534f\u8bae";
                WebLauncher.openWebPageWithTitle(this, title, url, true);
                break;

            case R.id.tv_support:
                String bankAgreementTwo = UrlUtils.getBaseUrl(context);
                // Same base-URL trimming as the service agreement, with a different page path
                // appended.
                url = bankAgreementTwo.substring(0, bankAgreementTwo.lastIndexOf("/", bankAgreementTwo.length() - 1 - 1) + 1) + getResources().getString(R.string.service_agreement_Url);
                title = "\u4fe1\u606f\u4f7f\u7528\u6388\u6743\u534f\u8bae";
                WebLauncher.openWebPageWithTitle(this, title, url, true);
                break;
            case R.id.tv_term_of_validity:
                WalletUtils.showMonthYearPicker(context, mTvTermOfValidity);
                break;
            case R.id.btn_next_addBankCard:
                submitBindCard();
                break;
            case R.id.iv_camera_scan:
                openCameraScan();
                break;
            case R.id.tv_bank_name:
                openBankSearch();
                break;
            case R.id.tv_card_type:
                showCardTypeDialog();
                break;
            default:
                break;
        }
    }

    private void onCardNumberFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String cardNumber = mEditBankCardNumber.getText().toString().trim();
            // No lookup happens unless the box holds at least 6 characters (spaces counted) when
            // it loses focus.
            if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 6) {
                return;
            }
            // Reformats the box and starts the background bank lookup.
            fillCardNumber(cardNumber);
        }
    }

    /**
     * When the box gains focus while empty, it gets a prompt hint in one color. When it loses
     * focus still empty, it returns to the masked profile name in the other color. When the box
     * holds typed text, the hint is left alone.
     */
    private void onUserNameFocusChange(View view, boolean hasFocus) {
        String editTextName = mEtUserName.getText().toString();
        if (hasFocus) {
            if (!editTextName.isEmpty()) {
                return;
            }
            mEtUserName.setHint("\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u59d3\u540d");
            mEtUserName.setHintTextColor(ContextCompat.getColor(context, R.color.colorNavigationBar));
        } else {
            if (!editTextName.isEmpty()) {
                return;
            }
            mEtUserName.setHint(MaskUtils.maskName(cardholderName));
            mEtUserName.setHintTextColor(ContextCompat.getColor(context, R.color.colorRegisterHintColor));

        }
    }

    /**
     * Same hint switching as the name box, using the masked profile ID number.
     */
    private void onIdNoFocusChange(View view, boolean hasFocus) {
        String editTextIdNo = mEtIDCardNo.getText().toString();
        if (hasFocus) {
            if (!editTextIdNo.isEmpty()) {
                return;
            }
            mEtIDCardNo.setHint("\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u8eab\u4efd\u8bc1\u53f7");
            mEtIDCardNo.setHintTextColor(ContextCompat.getColor(context, R.color.colorNavigationBar));
        } else {
            if (!editTextIdNo.isEmpty()) {
                return;
            }
            mEtIDCardNo.setHint(MaskUtils.maskIdentityNo(identityNo));
            mEtIDCardNo.setHintTextColor(ContextCompat.getColor(context, R.color.colorRegisterHintColor));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String mobileNumber = mEtMobileNumber.getText().toString().trim();
        // Enabling reads the stored holder name and ID fields, which the profile load or an
        // earlier submit sets, not the name and ID boxes. Only the phone box is read directly
        // here.
        if (!TextUtils.isEmpty(cardholderName) && !TextUtils.isEmpty(identityNo)
                && !TextUtils.isEmpty(mobileNumber)) {
            mBtnNextAddBankCard.setEnabled(true);
        } else {
            mBtnNextAddBankCard.setEnabled(false);
        }
    }


    /**
     * 跳转到查找银行的界面
     */
    private void openBankSearch() {
        Intent intent = new Intent(AddBankCardInfoActivity.this, SearchBankActivity.class);
        // Request code 1000 is the one onActivityResult matches for the chosen bank.
        startActivityForResult(intent, 1000);
    }

    private void showCardTypeDialog() {
        CardTypeDialog.showDialog(getFragmentManager(), "CARD_TYPE", new CardTypeDialog.OptionSelectListener() {
            @Override
            public void onSecondOption() {
                // The second option means debit (type 0) and the first means credit (type 1). The
                // view is then refreshed to show or hide the credit fields.
                cardBean.setCardType(0);
                updateCardTypeView();
            }

            @Override
            public void onFirstOption() {
                cardBean.setCardType(1);
                updateCardTypeView();
            }
        });
    }

    private void updateCardTypeView() {
        if (cardBean != null) {
            String typeText = "";
            // Type 0 hides the expiry and security-code section and type 1 shows it. Any other
            // type leaves the label empty and the section unchanged.
            if (cardBean.getCardType() == 0) {
                typeText = getString(R.string.debit_card) + "(\u94f6\u8054)";
                mLlCreditAttribute.setVisibility(View.GONE);
            } else if (cardBean.getCardType() == 1) {
                typeText = getString(R.string.credit_card) + "(\u94f6\u8054)";
                mLlCreditAttribute.setVisibility(View.VISIBLE);
            }

            mTvCardType.setText(typeText);
            mTvBankName.setText(cardBean.getBankName());
        }
    }

    private void openCameraScan() {
        // If the camera permission is already granted, the scan starts at once. Otherwise a
        // request with code 302 is made, and onPermissionsGranted starts the scan for that code.
        if (AndPermission.hasPermission(context, Manifest.permission.CAMERA)) {
            SystemOcrClient.getInstance().startBankCardScan();
        } else {
            WalletUtils.requestPermissions(this, 302, rationaleListener,
                    Manifest.permission.CAMERA);
        }
    }


    private void submitBindCard() {
        // A typed value replaces the profile value. An empty box keeps the profile value, so
        // submit works without retyping the name or ID.
        if (!mEtUserName.getText().toString().isEmpty()) {
            cardholderName = mEtUserName.getText().toString().trim();
        }
        if (TextUtils.isEmpty(cardholderName)) {
            MessageUtils.showToast(this, "\u8bf7\u586b\u5199\u6301\u5361\u4eba\u59d3\u540d");
            return;
        }
        if (!mEtIDCardNo.getText().toString().isEmpty()) {
            identityNo = mEtIDCardNo.getText().toString().trim();
        }
        if (TextUtils.isEmpty(identityNo)) {
            MessageUtils.showToast(this, "\u8bf7\u586b\u5199\u8eab\u4efd\u8bc1\u53f7\u7801");
            return;
        }

        String cardNo = mEditBankCardNumber.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            MessageUtils.showToast(this, "\u8bf7\u586b\u5199\u94f6\u884c\u5361\u53f7");
            return;
        }

        // Runs of spaces are removed before the number is stored, so "1234 5678" becomes
        // "12345678".
        bankCardNo = cardNo.replaceAll(" +", "");
        cardBean.setCreditCard(bankCardNo);

        if (!WalletUtils.validateIdCardNumber(this, identityNo)) {
            MessageUtils.showToast(this, "\u8eab\u4efd\u8bc1\u683c\u5f0f\u9519\u8bef");
            return;
        }

        String phoneNo = mEtMobileNumber.getText().toString().trim();
        if (!WalletUtils.validatePhoneNumber(context, phoneNo)) {
            MessageUtils.showToast(this, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }

        String validDate = mTvTermOfValidity.getText().toString().trim();
        String cvn = bindCardCvn.getText().toString();
        // Expiry and security code are required only for type 1. For any other type they are sent
        // as entered, possibly empty.
        if (cardBean.getCardType() == 1) {
            if (TextUtils.isEmpty(validDate)) {
                MessageUtils.showToast(this, "\u8bf7\u9009\u62e9\u6709\u6548\u671f");
                return;
            }

            if (TextUtils.isEmpty(cvn)) {
                MessageUtils.showToast(this, "\u8bf7\u586b\u5199\u5b89\u5168\u7801");
                return;
            }
        }

        if (!TextUtils.isEmpty(validDate)) {
            // The picker text is split on the slash and its two parts swapped, so "ab/cd" becomes
            // "cdab".
            String arr[] = validDate.split("/");
            validDate = arr[1] + arr[0];
        }

        if (TextUtils.isEmpty(bankCardPic)) {
            bankCardPic = "";
        }

        // The agreement box is checked after every field check, so field errors are reported
        // first.
        if (!mCbAgreement.isChecked()) {
            MessageUtils.showToast(this, "\u8bf7\u9009\u4e2d\u670d\u52a1\u534f\u8bae");
            return;
        }

        // Only type 0 maps to DEBIT_CARD; every other type is sent as CREDIT_CARD.
        String cardType = cardBean.getCardType() == 0 ? "DEBIT_CARD" : "CREDIT_CARD";
        // A fresh request is built on each submit. The user id, login key and merchant code come
        // from stored user info.
        bindCardReq = new BindCardReq("toBindCard");
        bindCardReq.setUsername(UserInfoUtils.getUserId(this));
        bindCardReq.setLoginKey(UserInfoUtils.getLoginKey(this));
        bindCardReq.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        bindCardReq.setCardholderName(cardholderName);
        bindCardReq.setIdentityNo(identityNo);
        bindCardReq.setCardNo(cardBean.getCreditCard());
        bindCardReq.setCardType(cardType);
        bindCardReq.setPhoneNo(phoneNo);
        bindCardReq.setBankCode(cardBean.getBankCode());
        bindCardReq.setBankName(cardBean.getBankName());
        bindCardReq.setCvn2(cvn);
        bindCardReq.setValidDate(validDate);
        // When the presenter reports onSmsSent, this same request is handed on to the SMS-code
        // screen.
        presenter.sendBindSms(this, bindCardReq);
    }

    /**
     * 填充银行卡号
     */
    private void fillCardNumber(String cardNo) {
        // Empty scan results are ignored. Otherwise the box gets the spaced display form and the
        // lookup gets the number without spaces.
        if (TextUtils.isEmpty(cardNo)) {
            return;
        }
        bankCardNo = cardNo.replaceAll(" +", "");
        mEditBankCardNumber.setText(WalletUtils.formatCardNumberSpaces(cardNo));
        queryBankName(bankCardNo);
    }

    private void queryBankName(final String cardNum) {
        AsyncExecutor.execute(() -> checkBankName(cardNum));
    }

    private void loadCustomerInfo() {
        // The loading indicator stays up until fetchCustomerInfo dismisses it, which it does on
        // success, on an error code and on an exception.
        LoadingUtils.showLoading(context, "", 0, 60);
        AsyncExecutor.execute(() -> fetchCustomerInfo());
    }

    private void initTitle() {
        // the presenter hands itself back through setPresenter
        new BindCardPresenterImpl(this);

        mTitleMid.setText("\u6dfb\u52a0\u94f6\u884c\u5361");

        loadCustomerInfo();
    }

    /**
     * Looks up the card's bank by number and parses the reply. Code "00" counts as success, and
     * its mobileData is read as BankInfo.
     */
    private void checkBankName(String cardNumber) {
        try {
            String baseUrl = UrlUtils.getBaseUrl(context);
            String json = ServerRequests.findCardBankName(context, baseUrl, UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context), cardNumber);
            LogUtils.verbose("checkBankName", "result==" + json);
            HttpClientBean bean = WalletUtils.gsonInstance().fromJson(json, HttpClientBean.class);
            runOnUiThread(() -> LoadingUtils.dismissLoading());

            if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                BankInfo bankInfo = JSON.parseObject(bean.getMobileData(), BankInfo.class);

                if (bankInfo != null) {
                    // A new CardBean replaces the old one, so bank and type come only from the
                    // lookup. The view refresh is posted through AsyncExecutor.post.
                    cardBean = new CardBean();
                    cardBean.setCardType(bankInfo.getCardType());
                    cardBean.setBankCode(bankInfo.getOpenBankName());
                    cardBean.setBankName(bankInfo.getBankName());
                    AsyncExecutor.post(() -> onCardInfoReady());
                } else {
                    runOnUiThread(() -> showCardNotFound());
                }

            } else if (ErrorCodeUtil.isSpecialCode(bean.getCode())) {
                ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
            } else {
                runOnUiThread(() -> showServerError(bean));
            }

        } catch (final Exception e) {
            // On an exception only the loader is dismissed. No message is shown, and the form
            // keeps its previous bank and type.
            runOnUiThread(() -> LoadingUtils.dismissLoading());
            e.printStackTrace();
        }
    }

    private void onCardInfoReady() {
        updateCardTypeView();
    }

    private void showCardNotFound() {
        MessageUtils.showToast(context, "\u672a\u8bc6\u522b\u7684\u5361\u4fe1\u606f");
    }

    private void showServerError(HttpClientBean bean) {
        MessageUtils.showToast(context, bean.getMsg());
    }

    private void fetchCustomerInfo() {

        try {
            String baseUrl = UrlUtils.getBaseUrl(context);
            String json = ServerRequests.getPersonInfo(context, baseUrl, UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context));

            HttpClientBean bean = WalletUtils.gsonInstance().fromJson(json, HttpClientBean.class);
            runOnUiThread(() -> LoadingUtils.dismissLoading());

            // Code "00" parses mobileData as CustomerBean and shows it. Other codes go either to
            // ErrorCodeUtil or to a generic load-error toast.
            if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                final CustomerBean customerBean = WalletUtils.gsonInstance().fromJson(bean.getMobileData(),
                        CustomerBean.class);
                AsyncExecutor.post(() -> showCustomerInfo(customerBean));
            } else if (bean.getCode() != null && ErrorCodeUtil.isSpecialCode(bean.getCode().trim())) {
                ErrorCodeUtil.handleSpecialCode(context, bean.getCode().trim());
            } else {
                runOnUiThread(() -> MessageUtils.showToast(context, getString(R.string.get_infos_error)));
            }

        } catch (Exception e) {
            runOnUiThread(() -> {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(context, getString(R.string.get_infos_error));
            });
        }
    }

    private void showCustomerInfo(CustomerBean customerBean) {
        // Stores the full name and ID for submit and shows only their masked forms as hints.
        cardholderName = customerBean.getLegalPerson();
        mEtUserName.setHint(MaskUtils.maskName(cardholderName));
        identityNo = customerBean.getIdentityNo();
        mEtIDCardNo.setHint(MaskUtils.maskIdentityNo(identityNo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanning client attached in initViews.
        SystemOcrClient.getInstance().release();
        presenter.destroy();
    }

    @Override
    protected void onPause() {
        LogUtils.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows onStop is checked. A resume after a pause without onStop
        // keeps the form as it is.
        if (!wasStopped) {
            return;
        }
        long backgroundTime = UserInfoUtils.getAppBackgroundTime();
        long now = System.currentTimeMillis();
        // Elapsed time is in whole seconds, truncated. For example, 9,999 ms gives 9 and keeps the
        // number, while 10,000 ms gives 10 and clears it.
        long diff = (now - backgroundTime) / 1000;

        if (diff >= 10) {
            // After 10 or more seconds away, the card number is cleared from the box, the field
            // and the card object. The other fields stay.
            mEditBankCardNumber.setText("");
            bankCardNo = "";
            cardBean.setCreditCard("");
        }

        wasStopped = false;
    }

    @Override
    protected void onStop() {
        LogUtils.debug(TAG, "onStop");
        // Records when the screen left the foreground, for the check in onResume.
        UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
        wasStopped = true;
        super.onStop();
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> per) {
        if (requestCode == 302) {
            SystemOcrClient.getInstance().startBankCardScan();
        }
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> per) {

    }

    /**
     * Binding itself happens on the SMS-code screen, so the bind callbacks do nothing here.
     */
    @Override
    public void onBindSuccess() {
    }

    @Override
    public void onBindFailed(String message) {
    }

    @Override
    public void setPresenter(BindCardPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passes the request under the "BindCardReq" key that the SMS-code screen reads, then closes
     * this form.
     */
    @Override
    public void onSmsSent() {
        Intent intent = new Intent(this, AddBankCardAcvity.class);
        intent.putExtra("BindCardReq", bindCardReq);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSmsFailed(String message) {
    }

    /**
     * Same handling as the SMS-code screen: empty content shows a toast, otherwise the page opens
     * and this form closes.
     */
    @Override
    public void showHtmlPage(String html) {
        if (TextUtils.isEmpty(html)) {
            MessageUtils.showToast(this, "\u8bf7\u6c42\u5931\u8d25 \u8bf7\u7a0d\u540e\u518d\u8bd5");
            return;
        }

        WebLauncher.openWebPage(this, "", html, true);
        finish();
    }

}
