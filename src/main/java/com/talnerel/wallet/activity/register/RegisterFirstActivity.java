/*
 * Drives the first registration screen: phone number, password, SMS code, agreement checkbox and
 * an optional QR image. The activity is the view side of a login presenter: initViews constructs
 * LoginPresenterImpl with this activity, and the presenter reference is stored only when
 * setPresenter is called. Click handlers validate input locally before calling the presenter, and
 * the overridden callbacks update the QR image, loading dialog, customer picker or navigation. The
 * register button submits directly when the last onIsLoginResult reported a logged-in state, and
 * otherwise opens RegisterSecondActivity with the phone and code.
 */
package com.talnerel.wallet.activity.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.entity.login.IsLogin;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.PageRouter;
import com.talnerel.wallet.activity.login.LoginPresenterImpl;
import com.talnerel.wallet.activity.login.LoginSmsPresenter;
import com.talnerel.wallet.activity.login.LoginSmsView;
import com.talnerel.wallet.adapter.CustomerRecycleAdapter;
import com.talnerel.wallet.module.register.RegisterSecondActivity;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.CountDownTimerButton;
import com.talnerel.wallet.widget.dialogs.IdentityAuthSmsDialog;
import com.talnerel.wallet.widget.LinkMovement;
import com.talnerel.wallet.widget.ClickableLinkSpan;

import java.util.List;

/**
 * @description 注册第一步操作界面
 */
public class RegisterFirstActivity extends RxLifecycleActivity implements
        View.OnClickListener, LoginSmsPresenter {
    private EditText etPhone, etCode;
    private Button btnNext;
    private ImageView ivBack;
    private ImageView ivCheck;
    private ImageView ivQrCode;
    private TextView tvTitle, tvQrTip;
    private ImageView ivClearPhone;
    private TextView tvAgreement;
    private CountDownTimerButton btnSendCode;
    private String phone, code;

    /**
     * Toggled by the checkbox or set by onActivityResult; the register button refuses to continue
     * while it is false.
     */
    private boolean agreed = false;
    /**
     * Empty until loginWithPassword receives a non-empty QR code; sent with saveLoginInfo.
     */
    private String qrToken = "";
    private String password = "";
    private EditText etPassword;
    /**
     * Last value from onIsLoginResult; while it is null the register button takes the
     * not-logged-in path.
     */
    IsLogin loginStatus;
    /**
     * Customer picked in the dialog; stays null if confirm is pressed without a selection.
     */
    String customerNo;

    /**
     * Assigned only in setPresenter; onDestroy and the click handlers call it directly.
     */
    private LoginSmsView presenter;
    MaterialDialog customerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls need it, and initViews
        // must run before bindListeners, which uses the found views.
        setContentView(R.layout.activity_register_start);
        initStatusBar();
        initViews();
        bindListeners();
        // The box starts unchecked, matching agreed = false.
        ivCheck.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_check_default));
        agreed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btnSendCode != null) {
            // Stops the send-code button's countdown so it does not keep running after the screen
            // is gone.
            btnSendCode.stopTimer();
        }

        presenter.onDestroy();
        // Undoes the addActivity done in initViews.
        ActivityStack.removeActivity(this);
    }

    private void bindListeners() {
        btnNext.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        ivQrCode.setOnClickListener(this);
        tvQrTip.setOnClickListener(this);
        ivClearPhone.setOnClickListener(this);
        etPhone.setOnClickListener(this);

        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // When the field becomes empty, the hint and its colour are set again and the
                // clear button hidden; any text shows the clear button.
                if (etPhone.getText().toString().isEmpty()) {
                    etPhone.setHint(getString(R.string.string_input_phone_number));
                    etPhone.setHintTextColor(ContextCompat.getColor(RegisterFirstActivity.this, R.color.font_hint_gray));
                    ivClearPhone.setVisibility(View.INVISIBLE);
                } else {
                    ivClearPhone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    private void initViews() {
        // Registered here and removed in onDestroy.
        ActivityStack.addActivity(this);

        tvTitle = this.findViewById(R.id.tv_title_mid);
        tvTitle.setText(getString(R.string.register));

        tvAgreement = findViewById(R.id.tv_service_agreement);

        btnNext = this.findViewById(R.id.btn_register_botton);
        btnSendCode = this.findViewById(R.id.btn_get_verify_code);
        etPassword = this.findViewById(R.id.et_register_pwd);
        etPhone = this.findViewById(R.id.et_phone_number);
        etCode = this.findViewById(R.id.et_verify_code);
        ivBack = this.findViewById(R.id.tv_title_left);
        ivCheck = this.findViewById(R.id.iv_check_agreement);
        ivQrCode = this.findViewById(R.id.iv_qr_code);
        ivClearPhone = this.findViewById(R.id.iv_clear_phone_number);
        ivClearPhone.setVisibility(View.INVISIBLE);
        tvQrTip = this.findViewById(R.id.tv_qr_tip);

        // 补充标签
        SpannableString spannableString = new SpannableString(getString(R.string.str_sure_register_and_heavy_disbute));
        // Characters 4 to 13 of the agreement text open the service agreement and 14 to 20 the
        // privacy agreement, and each range also gets the link colour; the offsets are fixed, so
        // they must match the string resource.
        spannableString.setSpan(new ClickableLinkSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openServiceAgreement();
                                    }
                                },
                4, 13,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(),
                        R.color.font_link)),
                4, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableLinkSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openPrivacyAgreement();
                                    }
                                },
                14, 20,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(),
                        R.color.font_link)),
                14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clickable spans need a movement method on the TextView to react to touches; LinkMovement
        // supplies it.
        tvAgreement.setMovementMethod(LinkMovement.getInstance());
        tvAgreement.setText(spannableString);
        // The instance is not kept here; the presenter field is filled only through setPresenter.
        new LoginPresenterImpl(this);
    }

    /**
     * Called from the picker's item click: stores the customer number, passes it and the partner
     * number to the presenter, and marks only the tapped row as checked, so tapping position 1 of
     * three rows sets false, true, false before the list redraws.
     */
    private void onCustomerSelected(List datas,
                                    CustomerRecycleAdapter customerAdaptetr, int position) {
        Customer bean = (Customer) datas.get(position);
        customerNo = bean.getCustomerNo();
        presenter.showTips(bean.getCustomerNo());
        presenter.showErrorMessage(bean.getPartnerNo());
        for (int i = 0; i < datas.size(); i++) {
            ((Customer) datas.get(i)).setCheck(position == i);
        }
        customerAdaptetr.notifyDataSetChanged();
    }

    /**
     * Opens the loading dialog through checkSmsCode with no message and 15 as the delay, then
     * calls showPicCode with the picked customer number, which is null if no row was tapped.
     */
    private void onCustomerConfirm(MaterialDialog dialog, DialogAction which) {
        checkSmsCode(null, 15);
        presenter.showPicCode(customerNo);
    }

    /**
     * Reached when the register button finds the user logged in; reads phone and code again, stops
     * at the first invalid one, and otherwise calls onSmsLoginResult with type "sms".
     */
    private void submitRegister() {
        LoadingUtils.showLoading(this, "您已注册，即将为您自动登录", 0, 30);
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();
        if (!WalletUtils.validatePhoneNumber(this, phone)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            MessageUtils.showToast(this, getString(R.string.string_input_verify_code));
            return;
        }
        presenter.onSmsLoginResult(phone, code, "sms", true);
    }

    /**
     * 打开隐私协议页面
     */
    private void openPrivacyAgreement() {
        // For a base of "a/b/c/" the search starts at index 4, finds the slash at index 3 and
        // keeps "a/b/"; "a/b/c" gives the same prefix, so a trailing slash makes no difference. A
        // base with no slash leaves only the path.
        String baseUrl = UrlUtils.getH5BaseUrl(this);
        // drop the last path segment of the base url and append the agreement page
        String url = baseUrl.substring(0, baseUrl.lastIndexOf("/", baseUrl.length() - 1 - 1) + 1)
                + getResources().getString(R.string.privacy_agreement_path);
        Intent intent = new Intent(this, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "云途隐私协议");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", url);
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开服务协议页面
     */
    private void openServiceAgreement() {
        Intent intent = new Intent(this, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web:title", "云途服务协议");
        bundle.putBoolean("fixed_title", true);
        // The service page comes from the app server url, while the privacy page is built from the
        // H5 base url.
        bundle.putString("web:url", UrlUtils.getAppServerUrl() + "noticeHandle/toRegisterHtml");
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Only emptiness is checked; on success the text is cached in password for saveLoginInfo.
     */
    private boolean checkPassword() {
        if (etPassword.getText().toString().isEmpty()) {
            MessageUtils.showToast(this, getString(R.string.str_please_enter_password));
            return false;
        }
        password = etPassword.getText().toString();
        return true;
    }

    @Override
    public void showCustomerList(List<Customer> list) {
        // The picker is built in code and shown in a MaterialDialog; customerDialog is kept so
        // checkAgreement can dismiss it.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        CustomerRecycleAdapter customerAdaptetr = new CustomerRecycleAdapter(list, this);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 10;// 相当于Padding
                outRect.right = 10;
            }
        });
        customerAdaptetr.setItemClickListener(
                position -> onCustomerSelected(list,
                        customerAdaptetr, position));
        recyclerView.setAdapter(customerAdaptetr);

        customerDialog = new MaterialDialog.Builder(this)
                .title(R.string.customer)
                .customView(recyclerView, false)
                .positiveText(R.string.confirm)
                .positiveColor(getResources().getColor(R.color.font_orange))
                .onPositive((dialog, which) -> onCustomerConfirm(dialog, which))
                .build();
        customerDialog.show();
    }

    @Override
    public void onIsLoginResult(IsLogin bean) {
        // The stored status later decides whether the register button submits here or moves on to
        // the second step.
        loginStatus = bean;

        // Starts the send-code button's countdown and tells the user the code was sent.
        btnSendCode.startTimer();
        MessageUtils.showToast(this, getString(R.string.str_verify_code_has_been_send));
    }

    /**
     * Switches from the QR image to the tip text; loginWithPassword does the reverse.
     */
    @Override
    public void hideLoading() {
        ivQrCode.setVisibility(View.GONE);
        tvQrTip.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the loading dialog opened by checkSmsCode or submitRegister.
     */
    @Override
    public void showLoading() {
        LoadingUtils.dismissLoading();
    }

    /**
     * Reads the current phone and code, then opens IdentityAuthSmsDialog with the phone under
     * "phoneNo"; the code is only cached in its field.
     */
    @Override
    public void requestPicCode() {
        //手机号
        phone = etPhone.getText().toString().trim();
        //验证码
        code = etCode.getText().toString().trim();

        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", phone);
        showIdentityAuthDialog(bundle);
    }

    public void showIdentityAuthDialog(Bundle bundle) {
        IdentityAuthSmsDialog dialog = IdentityAuthSmsDialog.newInstance(bundle);
        dialog.show(getSupportFragmentManager(), "IdentityAuthSmsDialog");
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1, RESULT_OK checks the box and any other result unchecks it; other
        // request codes leave it alone.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                agreed = true;
                ivCheck.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_check));
            } else {
                ivCheck.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_check_default));
                agreed = false;
            }
        }
    }

    @Override
    public void loginWithPassword(String qrCode, String qrToken) {
        // An empty qrCode leaves the current image and token unchanged; otherwise the Base64 image
        // is decoded and shown in place of the tip, and its token kept for the send-code request.
        if (!TextUtils.isEmpty(qrCode)) {
            ivQrCode.setVisibility(View.VISIBLE);
            tvQrTip.setVisibility(View.GONE);
            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(qrCode);
            ivQrCode.setImageBitmap(bitmap);
            this.qrToken = qrToken;
        }
    }

    @Override
    public void checkSmsCode(String message, int delaySeconds) {
        // message may be null, as onCustomerConfirm passes it.
        LoadingUtils.showLoading(this, message, 0, delaySeconds);
    }

    @Override
    public void sendSmsCode(String account) {
        MessageUtils.showToast(this, account);
    }

    /**
     * Navigates through PageRouter, dismisses the customer dialog if it is showing so it does not
     * outlive the finishing activity, and then finishes.
     */
    @Override
    public void checkAgreement(String loginType, boolean isAgreed) {
        PageRouter.navigate(this, loginType, isAgreed);
        if (customerDialog != null && customerDialog.isShowing()) customerDialog.dismiss();
        finish();
    }

    @Override
    public void setPresenter(LoginSmsView presenter) {
        this.presenter = presenter;
        // startCountDown runs once when the presenter attaches and again on each accepted QR tap.
        presenter.startCountDown();
    }

    @Override
    public void checkAccount(String account) {
        MessageUtils.showToast(this, TextUtils.isEmpty(account) ? getString(R.string.account_msg) : account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.iv_clear_phone_number:
                etPhone.setText("");
                ivClearPhone.setVisibility(View.INVISIBLE);
                // no break: continues with the QR code handling below
            case R.id.tv_qr_tip:
            case R.id.iv_qr_code: {
                // Requires a valid phone and drops rapid repeat taps before asking the presenter
                // to startCountDown again.
                if (!WalletUtils.validatePhoneNumber(this, etPhone.getText().toString().trim())) {
                    return;
                } else {
                    if (RxLifecycleActivity.isFastClick()) return;
                    presenter.startCountDown();
                }
            }
            break;
            case R.id.iv_check_agreement:
                // The flag and the checkbox icon change together.
                agreed = !agreed;
                if (agreed) {
                    ivCheck.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_check));
                } else {
                    ivCheck.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_check_default));
                }
                break;
            case R.id.btn_get_verify_code: {      // 获取验证码
                // Validates the phone, then the password, before calling saveLoginInfo with type
                // "register"; qrToken is empty unless loginWithPassword supplied one.
                phone = etPhone.getText().toString().trim();
                if (!WalletUtils.validatePhoneNumber(this, phone)) {
                    return;
                } else {
                    if (!checkPassword()) {
                        return;
                    }

                    presenter.saveLoginInfo(phone, "register",
                            qrToken, password);
                }
            }
            break;
            case R.id.btn_register_botton: {
                //手机号
                phone = etPhone.getText().toString().trim();
                //验证码
                code = etCode.getText().toString().trim();
                if (!WalletUtils.validatePhoneNumber(this, phone)) {
                    return;
                }
                if (!checkPassword()) {
                    return;
                }
                // Each branch below either sets errStr or returns, so the toast at the end always
                // gets a real message id; checks run in the order empty code, agreement, network.
                int errStr = 0;
                if (TextUtils.isEmpty(code)) {
                    errStr = R.string.string_input_verify_code;
                } else if (!agreed) {
                    errStr = R.string.string_agree_service_agreement;
                } else {
                    // Without a network the loading dialog is closed and this message shown here,
                    // returning before the shared toast.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        errStr = R.string.str_current_net_is_disabled_please_check_net;
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(this, getString(errStr));
                        return;
                    }
                    //跳转完善商户信息
                    if ((this.loginStatus != null) && this.loginStatus.isLogin()) {
                        // A logged-in status from onIsLoginResult sends the form through
                        // submitRegister.
                        submitRegister();
                    } else {
                        // With no status, or one that is not logged in, phone and code go to
                        // RegisterSecondActivity as "mobilePhone" and "verificationCode", and this
                        // screen finishes.
                        Intent intent = new Intent(this, RegisterSecondActivity.class);
                        intent.putExtra("mobilePhone", phone);
                        intent.putExtra("verificationCode", code);
                        startActivity(intent);
                        finish();
                    }
                    return;
                }
                MessageUtils.showToast(this, getString(errStr));
            }
            break;
        }
    }
}
