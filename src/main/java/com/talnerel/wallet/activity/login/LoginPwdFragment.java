/*
 * Drives a password login screen. It reads phone, password, image code and SMS code from bound
 * views, checks them locally and hands them to a LoginSmsView presenter. The presenter answers
 * through the LoginSmsPresenter methods here to show a captcha image, a customer-choice dialog or
 * toasts, or to route onward. The presenter field is set only in setPresenter. A stored
 * double_check flag decides whether the code rows appear and which presenter call the login button
 * makes. An EventBus subscription lasts from initView to onDestroyView and lets code 14 events
 * repeat the login.
 */
package com.talnerel.wallet.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvatix.mobile.sipedit.SipEditText;
import com.lorvatix.mobile.sipkeyboard.DisorderType;
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.http.entity.login.IsLogin;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.PageRouter;
import com.talnerel.wallet.activity.forget_password.ForgetPwdFirstActivity;
import com.talnerel.wallet.activity.register.RegisterFirstActivity;
import com.talnerel.wallet.adapter.CustomerRecycleAdapter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.CountDownTimerButton;
import com.talnerel.wallet.widget.CustomScrollView;
import com.talnerel.wallet.widget.LinkMovement;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginPwdFragment extends BaseFragment implements LoginSmsPresenter, TextWatcher, CustomAdapt {

    @BindView(R.id.btn_get_sms)
    CountDownTimerButton btnGetSms;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.et_password)
    SipEditText etPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_forget_pwd)
    TextView tvForgetPwd;
    @BindView(R.id.tv_register_account)
    TextView tvRegisterAccount;
    @BindView(R.id.et_input_sms)
    EditText etInputSms;
    @BindView(R.id.tv_login_sms)
    TextView tvLoginSms;
    @BindView(R.id.btn_clear_phone)
    ImageView btnClearPhone;
    @BindView(R.id.btn_clear_pwd)
    ImageView btnClearPwd;
    @BindView(R.id.ll_to_register)
    LinearLayout llToRegister;
    @BindView(R.id.ll_bottom_copyrignt)
    LinearLayout llBottomCopyrignt;
    @BindView(R.id.ll_image_code)
    LinearLayout llImageCode;
    @BindView(R.id.ll_sms_code)
    LinearLayout llSmsCode;
    @BindView(R.id.et_image_code)
    EditText evImageCode;
    @BindView(R.id.iv_pic_code)
    ImageView ivPicCode;
    @BindView(R.id.tv_no_image_code)
    TextView tvNoImageCode;
    @BindView(R.id.scrollView)
    CustomScrollView scrollView;
    /**
     * Held so that checkAgreement and onDestroyView can dismiss the customer-choice dialog later.
     * It stays null until showCustomerList runs.
     */
    MaterialDialog dialog;
    @BindView(R.id.iv_select_box)
    ImageView ivSelectBox;
    @BindView(R.id.tv_is_agree)
    TextView tvIsAgree;

    private LoginSmsView presenter;
    /**
     * Passed unchanged to presenter.onSmsLoginResult on both password login paths.
     */
    private String loginType = "pwd";
    /**
     * Flipped only by the iv_select_box click. While it is false, the login button stops at a
     * toast and never reaches the presenter.
     */
    private boolean isAgree = false;
    /**
     * Read once in initView, with "Y" as the default when nothing is stored. Any other value hides
     * no rows here and sends login through onSmsLoginResult instead of onPwdLoginResult.
     */
    private String doubleCheckFlag;
    /**
     * Filled by the last customer tapped in the dialog. If the dialog is confirmed with no tap,
     * onCustomerConfirmed sends whatever value it already held, which is null on first use.
     */
    private String customerNo;
    /**
     * Stays empty until loginWithPassword receives a token with a captcha image. The btn_get_sms
     * click sends it unchanged.
     */
    private String picCodeToken = "";
    private String imageCode = "";

    /**
     * Handles a tap in the customer dialog. It records the tapped customer's number, forwards that
     * number and the partner number to the presenter, then marks only the tapped row as checked
     * and redraws. With rows A, B, C and position 1, only B ends up checked. The position must
     * index the list, or get throws.
     */
    private void selectCustomer(List list, CustomerRecycleAdapter adapter, int position) {
        Customer customer = (Customer) list.get(position);
        customerNo = customer.getCustomerNo();
        presenter.showTips(customer.getCustomerNo());
        presenter.showErrorMessage(customer.getPartnerNo());
        for (int i = 0; i < list.size(); i++) {
            ((Customer) list.get(i)).setCheck(i == position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Gates the SMS request. An empty image-code field shows a toast and leaves imageCode at its
     * previous value. Any non-empty text is stored as entered, without trimming.
     */
    private boolean checkImageCode() {
        if (evImageCode.getText().toString().isEmpty()) {
            MessageUtils.showToast(getActivity(), getString(R.string.label_image_code_null));
            return false;
        }
        imageCode = evImageCode.getText().toString();//获取图片验证码的输入内容
        return true;
    }

    /**
     * Runs on the dialog's positive button. It shows loading with no text and code 15, then asks
     * the presenter for a captcha tied to the chosen customer number.
     */
    private void onCustomerConfirmed(MaterialDialog dialog1, DialogAction which) {
        checkSmsCode(null, 15);
        presenter.showPicCode(customerNo);
    }

    public static LoginPwdFragment newInstance(Bundle bundle) {
        LoginPwdFragment fragment = new LoginPwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setPresenter(LoginSmsView presenter) {
        // The only place the presenter field is assigned. Every other method here relies on this
        // having run first, and it also starts the presenter's countdown at once.
        this.presenter = presenter;
        presenter.startCountDown();
    }

    /**
     * Sets up the secure keyboard field for password entry: QWERTY layout, passwords up to 16
     * characters and no minimum, the last typed character briefly visible, and masked display.
     */
    public void configurePasswordInput(SipEditText sipEditText) {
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

    /**
     * Builds the customer list in code instead of from a layout. Each row gets 10 pixels of inset
     * on its left and right. A row tap goes to selectCustomer and the positive button to
     * onCustomerConfirmed. Each call builds and shows a new dialog and replaces the one held in
     * the field.
     */
    @Override
    public void showCustomerList(List<Customer> customerList) {
        RecyclerView viewList = new RecyclerView(getActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        viewList.setLayoutManager(llm);
        viewList.setItemAnimator(new DefaultItemAnimator());
        CustomerRecycleAdapter customerRecycleAdapter = new CustomerRecycleAdapter(customerList, getActivity());
        viewList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 10;
                outRect.right = 10;
            }
        });
        customerRecycleAdapter.setItemClickListener((position) -> selectCustomer(customerList, customerRecycleAdapter, position));
        viewList.setAdapter(customerRecycleAdapter);
        dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.label_title_select)
                .customView(viewList, false)
                .positiveText(R.string.label_next_step)
                .positiveColor(getResources().getColor(R.color.app_content_color))
                .onPositive(this::onCustomerConfirmed)
                .build();
        dialog.show();
    }


    @Override
    public void hideLoading() {
        ivPicCode.setVisibility(View.GONE);
        tvNoImageCode.setVisibility(View.VISIBLE);
    }


    @Override
    public void showLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void requestPicCode() {
        NewLoginActivity mActivity = (NewLoginActivity) getActivity();
        if (mActivity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("phoneNo", etNumber.getText().toString());
            mActivity.showIdentityAuthDialog((bundle));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void loginWithPassword(String imageBase64Data, String picToken) {
        ivPicCode.setVisibility(View.VISIBLE);
        tvNoImageCode.setVisibility(View.GONE);
        Bitmap getBitmapFromBase64 = BitmapUtils.decodeBase64Bitmap(imageBase64Data);//解析base64
        ivPicCode.setImageBitmap(getBitmapFromBase64);
        picCodeToken = picToken;
    }

    @Override
    public float getSizeInDp() {
        // Together with isBaseOnWidth returning false, this makes the screen-adaptation library
        // scale this screen against a design height of 812 dp.
        return 812;
    }

    @Override
    public void checkSmsCode(String t, int cacheUtilsUserId) {
        LoadingUtils.showLoading(getActivity(), t, 0, cacheUtilsUserId);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Focus is cleared and the password is emptied so that the screen opens with no field
        // active and no leftover secret. The phone field is prefilled with the stored user id.
        etNumber.clearFocus();
        etPassword.clearFocus();
        etNumber.setText(UserInfoUtils.getUserId(mContext));
        etPassword.getText().clear();
        configurePasswordInput(etPassword);
        // Paired with the unregister in onDestroyView. A second registration of the same
        // subscriber would make EventBus throw.
        EventBus.getDefault().register(this);

        // Both clear buttons start hidden. The phone watcher below shows its button again once
        // text appears.
        btnClearPhone.setVisibility(View.INVISIBLE);
        btnClearPwd.setVisibility(View.INVISIBLE);
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field instead of the callback's CharSequence. Clearing the field
                // restores the grey hint and hides the clear button.
                String phoneStr = etNumber.getText().toString();
                if (phoneStr.isEmpty()) {
                    etNumber.setHint(getString(R.string.label_pwd_hint_phone));
                    etNumber.setHintTextColor(ContextCompat.getColor(mContext, R.color.mine_text_grey));
                    btnClearPhone.setVisibility(View.INVISIBLE);
                } else {
                    btnClearPhone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Characters 4 to 13 of the tips text link to the service agreement and 14 to 20 to the
        // privacy agreement, each also recoloured. These offsets must match the string resource. A
        // text shorter than 20 characters makes setSpan throw.
        SpannableString spannableString = new SpannableString(getString(R.string.sms_login_tips));
        spannableString.setSpan(new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                ((NewLoginActivity) getActivity()).openServiceAgreement();
            }
        }, 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.colorGuide)),
                4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                ((NewLoginActivity) getActivity()).openPrivacyAgreement();
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.colorGuide)),
                14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovement is set so that taps on the clickable spans reach their onClick handlers.
        tvIsAgree.setMovementMethod(LinkMovement.getInstance());
        tvIsAgree.setText(spannableString);

        // With "Y", the default, both the image-code row and the SMS-code row are shown. Otherwise
        // they keep their layout visibility.
        doubleCheckFlag = CardAmountStoreFactory.getInstance().getString("double_check", "Y");
        if ("Y".equals(doubleCheckFlag)) {
            llImageCode.setVisibility(View.VISIBLE);
            llSmsCode.setVisibility(View.VISIBLE);
        }

        //将底部版权信息推到屏幕底部，空间不足时允许滚动
        llToRegister.post(new Runnable() {
            @Override
            public void run() {
                int bottomBeforeChange = llToRegister.getBottom();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenHeight = dm.heightPixels;
                int bottomMaxWritten = screenHeight - llBottomCopyrignt.getMeasuredHeight();
                int statusHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusHeight = getResources().getDimensionPixelSize(resourceId);
                }
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int heightDiff = bottomMaxWritten - bottomBeforeChange;
                // Gaps under 5 pixels, including negative ones when content overflows, get a fixed
                // 50-pixel margin instead, and scrolling is switched on. A row ending at 1797
                // against the 1800 limit therefore gets 50 pixels.
                if (heightDiff < 5) {
                    heightDiff = 50;
                    scrollView.setScroll(true);
                }
                llp.setMargins(0, heightDiff, 0, 0);
                llBottomCopyrignt.setLayoutParams(llp);
            }
        });
    }

    @Override
    protected void initData() {
        // The new presenter is not kept here. The next line works only if building it has already
        // passed it to setPresenter.
        new LoginPresenterImpl(this);
        presenter.onStart();
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_pwd;
    }

    @Override
    public void checkAgreement(String code, boolean isExist) {
        PageRouter.navigate(getHostActivity(), code, isExist);
        if (dialog != null && dialog.isShowing() && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
        if ("HOME".equals(code)) {
            getActivity().finish();
        }
    }

    @Override
    public void checkAccount(String errorMsg) {
        // A null or empty message from the presenter becomes the generic phone-number prompt.
        if (TextUtils.isEmpty(errorMsg)) {
            MessageUtils.showToast(getHostActivity(), getHostActivity().getString(R.string.tip_input_phone_number));
        } else {
            MessageUtils.showToast(getHostActivity(), errorMsg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed before the presenter is destroyed and the event subscription ends,
        // so no callback lands on a dismissed view.
        if (dialog != null && dialog.isShowing() && !getActivity().isFinishing()) {
            dialog.dismiss();
        }
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onIsLoginResult(IsLogin isLoginResult) {
    }

    @Override
    public void onLoginSuccess() {
        // Starts the SMS button's countdown before the success toast.
        btnGetSms.startCountDown();
        MessageUtils.showToast(getHostActivity(), getHostActivity().getString(R.string.tip_login_success));
    }

    @OnClick({R.id.tv_forget_pwd, R.id.btn_login, R.id.tv_register_account, R.id.tv_login_sms, R.id.btn_clear_phone,
            R.id.btn_clear_pwd, R.id.iv_select_box, R.id.btn_get_sms, R.id.iv_pic_code, R.id.tv_no_image_code})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            //刷新图片
            case R.id.iv_pic_code:
            case R.id.tv_no_image_code: {
                // Repeated taps in quick succession are ignored. The phone must pass validation
                // before the presenter's startCountDown, the same call setPresenter makes, is
                // issued to refresh the captcha.
                if (RxLifecycleActivity.isFastClick()) {
                    return;
                }
                String phone = etNumber.getText().toString().trim();
                if (!WalletUtils.validatePhoneNumber(getHostActivity(), phone)) {
                    return;
                }
                presenter.startCountDown();
                break;
            }
            case R.id.tv_forget_pwd:
                intent = new Intent(getHostActivity(), ForgetPwdFirstActivity.class);
                startActivity(intent);
                break;
            //登录
            case R.id.btn_login: {
                String phone = etNumber.getText().toString();
                String password = etPassword.getText().toString();
                // Agreement is checked before anything else, so without it no presenter call
                // happens whatever the fields hold.
                if (!isAgree) {
                    MessageUtils.showToast(getActivity(), getString(R.string.tip_agree_first));
                    return;
                }
                // The flag read in initView picks the call. With anything other than "Y", phone,
                // password and loginType go to onSmsLoginResult. With "Y", a non-empty SMS code is
                // also required and goes to onPwdLoginResult. The phone is passed untrimmed here,
                // unlike the SMS and captcha paths.
                if (!"Y".equals(doubleCheckFlag)) {
                    presenter.onSmsLoginResult(phone, password, loginType, false);
                } else {
                    String smsCode = etInputSms.getText().toString();
                    if (TextUtils.isEmpty(smsCode)) {
                        MessageUtils.showToast(getActivity(), "请输入验证码");
                        return;
                    }
                    presenter.onPwdLoginResult(phone, password, smsCode, false);
                }
                break;
            }
            //注册
            case R.id.tv_register_account:
                intent = new Intent(getHostActivity(), RegisterFirstActivity.class);
                startActivity(intent);
                break;
            //短信登录切换
            case R.id.tv_login_sms:
                // Asks the host to show its fragment at index 1. Nothing happens while detached.
                NewLoginActivity activity = (NewLoginActivity) getActivity();
                if (activity != null) {
                    activity.switchFragment(1);
                }
                break;
            //清除输入框内容
            case R.id.btn_clear_phone:
                // Setting empty text also fires the phone watcher, which restores the hint.
                etNumber.setText("");
                btnClearPhone.setVisibility(View.INVISIBLE);
                break;
            //清除输入框内容
            case R.id.btn_clear_pwd:
                etPassword.setText("");
                btnClearPwd.setVisibility(View.INVISIBLE);
                break;
            //发送短信验证码
            case R.id.btn_get_sms:
                // Both the phone and the image code must pass before the request is sent. The
                // image code is sent with the captcha token that loginWithPassword stored, so a
                // captcha must have been shown first or the token is empty.
                String mobile_number = etNumber.getText().toString().trim();
                if (!WalletUtils.validatePhoneNumber(getHostActivity(), mobile_number)) {
                    return;
                }
                if (!checkImageCode()) {
                    return;
                }
                presenter.saveLoginInfo(mobile_number, "login", picCodeToken, imageCode);
                break;
            case R.id.iv_select_box:
                // Toggles agreement and its checkbox icon together, so the icon always matches
                // isAgree.
                if (isAgree) {
                    ivSelectBox.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bank_default));
                    isAgree = false;
                } else {
                    ivSelectBox.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bank_selected));
                    isAgree = true;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's onStart runs again on every resume.
        presenter.onStart();
        // Right after registration, the registered phone is copied into the field once. The action
        // is then set to "LOGIN" so later resumes skip this. Both the stored phone and password
        // must be non-empty.
        if ("REGISTER_FIRST".equals(BaseApp.REGISTERACTION) && !TextUtils.isEmpty(BaseApp.phoneNum) && !TextUtils.isEmpty(BaseApp.passWord)) {
            etNumber.setText(BaseApp.phoneNum);
            BaseApp.REGISTERACTION = "LOGIN";
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the secure password field whenever the fragment stops, so returning to it needs
        // the password typed again.
        etPassword.clear();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void sendSmsCode(String message) {
        MessageUtils.showToast(getActivity(), message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Code 14 (phone verified by SMS) repeats the password login only while this fragment is
        // the host's current one.
        if (event.getCode() == 14) {
            if (((NewLoginActivity) getActivity()).currentFragment instanceof LoginPwdFragment) {
                // Uses whatever phone and password the fields hold when the event arrives, with
                // the same loginType as the button path.
                presenter.onSmsLoginResult(etNumber.getText().toString(), etPassword.getText().toString(), loginType, false);
            }
        }
    }
}
