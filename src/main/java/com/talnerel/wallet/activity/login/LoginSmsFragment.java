/*
 * Runs the SMS-code login screen: the user enters a phone number, a picture code and an SMS code,
 * ticks the agreement box and submits. The fragment is the view side of a LoginSmsView presenter,
 * which it receives through setPresenter. Clicks call into the presenter, and the presenter calls
 * back methods such as loginWithPassword to show a picture code, onLoginSuccess to start the SMS
 * countdown, showCustomerList to choose among customer numbers and checkAgreement to move on. A
 * SharedPreferences counter kept per phone number allows ten SMS requests per day of the year.
 * EventBus registration lasts from initView to onDestroyView, and during that time an event with
 * code 14 submits the login while this fragment is the host's current page.
 */
package com.talnerel.wallet.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.RxLifecycleActivity;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.login.IsLogin;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.PageRouter;
import com.talnerel.wallet.activity.register.RegisterFirstActivity;
import com.talnerel.wallet.adapter.CustomerRecycleAdapter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.CountDownTimerButton;
import com.talnerel.wallet.widget.LinkMovement;

import java.util.Calendar;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginSmsFragment extends BaseFragment implements LoginSmsPresenter, TextWatcher, CustomAdapt {


    @BindView(R.id.btn_login)
    Button btnLogin;

    /**
     * Created anew by each showCustomerList call; kept so checkAgreement and onDestroyView can
     * dismiss it if it is still showing.
     */
    MaterialDialog customerDialog;
    @BindView(R.id.et_number)
    EditText etNumber;

    @BindView(R.id.iv_btn_clear)
    ImageView ivBtnClear;
    @BindView(R.id.tv_register_account)
    TextView tvRegisterAccount;

    @BindView(R.id.tv_login_pwd)
    TextView tvLoginPwd;

    @BindView(R.id.btn_get_sms)
    CountDownTimerButton btnGetSms;

    @BindView(R.id.tv_is_agree)
    TextView tvIsAgree;

    @BindView(R.id.et_input_sms)
    EditText etInputSms;

    @BindView(R.id.et_image_code)
    EditText etInputImageCode;

    @BindView(R.id.iv_select_box)
    ImageView ivSelectBox;

    @BindView(R.id.iv_pic_code)
    ImageView ivPicCode;

    @BindView(R.id.tv_no_image_code)
    TextView tvNoImageCode;

    /**
     * Assigned only in setPresenter; initData and every click branch dereference it, so it must be
     * set before the user can act.
     */
    private LoginSmsView presenter;

    /**
     * Set when the user taps a row in the customer dialog and passed to showPicCode when the
     * dialog is confirmed; stays null if no row was ever tapped.
     */
    private String customerNo;//客户号
    
    /**
     * Sent with every login submission, both from the login button and from the code-14 event.
     */
    private String loginType = "sms";//登录方式

    /**
     * Set by loginWithPassword to the id that came with the current picture, and sent alongside
     * the typed code in saveLoginInfo.
     */
    private String imageCodeId = "";

    /**
     * Filled only by checkImageCodeInput, so it holds the field's text as of the last successful
     * check.
     */
    private String inputImageCode = "";

    /**
     * Toggled by the select box; the login button refuses to submit while it is false.
     */
    private boolean agreeChecked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_sms_layout;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        etNumber.clearFocus();

        // Starts hidden; the anonymous watcher added below shows it once the number field is
        // non-empty.
        ivBtnClear.setVisibility(View.INVISIBLE);

        // The watchers are attached after this prefill, so it does not change the clear button's
        // visibility.
        etNumber.setText(UserInfoUtils.getUserId(mContext));

        etNumber.addTextChangedListener(this);

        etInputSms.addTextChangedListener(this);

        // If the launching intent carries a "web:url" extra, the whole extras bundle is forwarded
        // to WebActivity, which opens on top of the login screen.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.getString("web:url") != null) {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);
        }

        // Paired with unregister in onDestroyView; onMessageEvent receives events only between
        // those two calls.
        EventBus.getDefault().register(this);

        etNumber.addTextChangedListener(this);

        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field rather than s; empty text restores the gray hint and hides the
                // clear button.
                if (etNumber.getText().toString().isEmpty()) {
                    etNumber.setHint(getString(R.string.wallet_input_phone));
                    etNumber.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray));
                    ivBtnClear.setVisibility(View.INVISIBLE);
                } else {
                    ivBtnClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Two fixed ranges of the agreement string become blue links: characters 4 to 12 open the
        // service agreement and 14 to 19 the privacy agreement (end indexes exclusive). Changing
        // the string resource's wording means moving these indexes.
        SpannableString spannableString = new SpannableString(getString(R.string.wallet_is_agree_server));

        // The cast assumes the host activity is NewLoginActivity; any other host throws
        // ClassCastException when the link is tapped.
        spannableString.setSpan(new ClickableLinkSpan() {

            @Override
            public void onClick(View widget) {
                ((NewLoginActivity) getActivity()).openServiceAgreement();
            }
        }, 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.colorBlue)), 4, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableLinkSpan() {

            @Override
            public void onClick(View widget) {
                ((NewLoginActivity) getActivity()).openPrivacyAgreement();
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.colorBlue)), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The clickable spans receive taps only through this movement method.
        tvIsAgree.setMovementMethod(LinkMovement.getInstance());
        tvIsAgree.setText(spannableString);
    }

    @Override
    protected void initData() {

        // The new object is not kept here; presenter.onStart() on the next line relies on the
        // field having been set through setPresenter by then.
        new LoginPresenterImpl(this);
        presenter.onStart();
    }

    /**
     * 校验图片验证码
     */
    private boolean checkImageCodeInput() {
        // When the field is non-empty, also copies its text into inputImageCode, which the SMS
        // branch of onClick then sends.
        if (etInputImageCode.getText().toString().isEmpty()) {
            MessageUtils.showToast(getActivity(), getString(R.string.wallet_input_image_code));
            return false;
        } else {
            inputImageCode = etInputImageCode.getText().toString();
            return true;
        }
    }

    /**
     * 选择客户号
     */
    @Override
    public void showCustomerList(List<Customer> customers) {
        RecyclerView contentView = new RecyclerView(mContext);
        contentView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        contentView.setItemAnimator(new DefaultItemAnimator());
        CustomerRecycleAdapter customerRecycleAdapter = new CustomerRecycleAdapter(customers, mContext);
        contentView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Horizontal insets of 10 on each side, in raw pixels, since no dp conversion is
                // applied.
                outRect.left = 10;
                outRect.right = 10;
            }
        });
        //单选
        customerRecycleAdapter.setItemClickListener(i -> onCustomerSelected(customers, customerRecycleAdapter, i));
        contentView.setAdapter(customerRecycleAdapter);
        //对话框
        customerDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.login_choose_customer)
                .customView(contentView, false)
                .positiveText(R.string.wallet_accept_btn_ok)
                .positiveColor(getResources().getColor(R.color.md_button_color))
                .onPositive((dialog, which) -> onCustomerDialogPositive(dialog, which))
                .build();
        customerDialog.show();
    }

    /**
     * 客户选择监听
     *
     * @param customers             选择的项
     * @param customerRecycleAdapter 适配器
     * @param position              下标
     */
    private void onCustomerSelected(List<Customer> customers, CustomerRecycleAdapter customerRecycleAdapter, int position) {
        // Records the tapped customer and reports its numbers to the presenter before updating the
        // check marks.
        Customer customer = customers.get(position);
        customerNo = customer.getCustomerNo();
        presenter.showTips(customer.getCustomerNo());
        presenter.showErrorMessage(customer.getPartnerNo());
        // Single selection: only the tapped row ends up checked. For example, tapping position 1
        // of three rows leaves the flags false, true, false, and notifyDataSetChanged then redraws
        // every row.
        for (int i = 0; i < customers.size(); i++) {
            if (i == position) {
                customers.get(i).setCheck(true);
            } else {
                customers.get(i).setCheck(false);
            }
        }
        customerRecycleAdapter.notifyDataSetChanged();
    }

    /**
     * 当创建新的 Fragment 实例时
     */
    public static LoginSmsFragment newInstance(Bundle arguments) {
        LoginSmsFragment fragment = new LoginSmsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 点击客户选择对话框的确定按钮
     *
     * @param dialog 对话框
     * @param which  选择状态
     */
    private void onCustomerDialogPositive(MaterialDialog dialog, DialogAction which) {
        // Shows the loading indicator with a null message and tag 15, then asks the presenter for
        // the picture code of the chosen customer.
        checkSmsCode(null, 15);
        presenter.showPicCode(customerNo);
    }

    private void sendSmsCode(String phoneNumber, String inputImageCode) {
        // The purpose string "login" and the stored imageCodeId go along with the phone number and
        // the typed picture code.
        presenter.saveLoginInfo(phoneNumber, "login", imageCodeId, inputImageCode);
    }

    @Override
    public void requestPicCode() {
        // getActivity returns null once the fragment is detached; in that case nothing happens.
        NewLoginActivity loginActivity = (NewLoginActivity) getActivity();
        if (loginActivity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("phoneNo", etNumber.getText().toString());
            loginActivity.showIdentityAuthDialog(bundle);
        }
    }

    @Override
    public float getSizeInDp() {
        // As a CustomAdapt, this page is scaled by AutoSize against an 812 dp design size measured
        // on height, since isBaseOnWidth returns false.
        return 812;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void showLoading() {
        // Dismisses the shared loading indicator.
        LoadingUtils.dismissLoading();
    }

    @Override
    public void checkSmsCode(String message, int tag) {
        LoadingUtils.showLoading(getActivity(), message, 0, tag);
    }

    @Override
    public void checkAccount(String message) {
        // A null or empty message falls back to the generic failure text.
        if (TextUtils.isEmpty(message)) {
            MessageUtils.showToast(getHostContext(), getHostContext().getString(R.string.wallet_login_failed));
        } else {
            MessageUtils.showToast(getHostContext(), message);
        }
    }

    @Override
    public void checkAgreement(String phoneNo, boolean jump) {
        // Navigation starts first; after that the dialog is closed and the login activity
        // finishes.
        PageRouter.navigate(getHostContext(), phoneNo, jump);
        // The dialog is dismissed only while it is showing and the activity is not finishing.
        if (customerDialog != null && customerDialog.isShowing() && !getActivity().isFinishing()) {
            customerDialog.dismiss();
        }
        getActivity().finish();
    }

    @Override
    public void sendSmsCode(String message) {
        MessageUtils.showToast(getActivity(), message);
    }

    @Override
    public void hideLoading() {
        // Hides the picture and shows the no-image text; both views share one click branch, so
        // tapping either one issues startCountDown again.
        ivPicCode.setVisibility(View.GONE);
        tvNoImageCode.setVisibility(View.VISIBLE);
    }

    @Override
    public void loginWithPassword(String imageBase64, String idInfo) {
        ivPicCode.setVisibility(View.VISIBLE);
        tvNoImageCode.setVisibility(View.GONE);
        // Decodes the base64 string into a bitmap; idInfo replaces imageCodeId, so the next SMS
        // request carries the id of this picture.
        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageBase64);
        ivPicCode.setImageBitmap(bitmap);

        imageCodeId = idInfo;
    }

    @Override
    public void onLoginSuccess() {
        // Starts the SMS button's countdown, which onDestroyView stops.
        btnGetSms.startCountDown();
        MessageUtils.showToast(getHostContext(), getHostContext().getString(R.string.wallet_login_success));
    }

    @Override
    public void onIsLoginResult(IsLogin login) {
    }

    @Override
    public void setPresenter(LoginSmsView loginPresenter) {
        // startCountDown is the same call made when the picture or the no-image text is tapped, so
        // it is issued once as soon as the presenter is attached.
        presenter = loginPresenter;
        presenter.startCountDown();
    }

    /**
     * Butterknife routes all listed ids here, and the switch chooses the action by id.
     */
    @OnClick({R.id.btn_get_sms, R.id.btn_login, R.id.tv_register_account, R.id.tv_login_pwd, R.id.iv_btn_clear, R.id.iv_pic_code,R.id.tv_no_image_code,
            R.id.iv_select_box})
    public void onClick(View view) {
        String phoneNo;
        switch (view.getId()) {
            case R.id.btn_get_sms:
                phoneNo = etNumber.getText().toString().trim();

                // Stops here when the number fails validation.
                if (!WalletUtils.validatePhoneNumber(getHostContext(), phoneNo)) {
                    return;
                }

                if (checkImageCodeInput()) {

                    // The daily counter lives in a SharedPreferences file named after the phone
                    // number, holding the day-of-year of the last send and that day's count.
                    int send_sms_time = 1;

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(phoneNo, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    int nowDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

                    int lastCLickDate = sharedPreferences.getInt("lastClick", 0);
                    // On a new day the count resets to 1 and is written synchronously with commit.
                    if (nowDate != lastCLickDate) {
                        editor.putInt("lastClick", nowDate);
                        editor.putInt("send_sms_time", send_sms_time);
                        editor.commit();
                    } else {

                        // On the same day a stored count of 10 blocks the request; otherwise the
                        // count goes up by one. Trace: the first send of a day stores 1, sends two
                        // to ten store 2 to 10, and the eleventh finds 10 and is refused, so ten
                        // sends are allowed per day.
                        send_sms_time = sharedPreferences.getInt("send_sms_time", 1);
                        if (String.valueOf(10).equals(String.valueOf(send_sms_time))) {
                            MessageUtils.showToast(getActivity(), "请24小时后再试");
                            return;
                        }

                        send_sms_time = sharedPreferences.getInt("send_sms_time", 1) + 1;
                        editor.putInt("send_sms_time", send_sms_time);
                        editor.putInt("lastClick", lastCLickDate);
                        editor.apply();
                    }
                    // Reached only after the phone number, picture code and daily limit checks
                    // have passed.
                    sendSmsCode(phoneNo, inputImageCode);
                }

                break;
            case R.id.btn_login:
                String account = etNumber.getText().toString();
                String inputSms = etInputSms.getText().toString();

                // Only the agreement box is checked here; the SMS code goes to the presenter as
                // typed, even if empty.
                if (!agreeChecked) {
                    MessageUtils.showToast(getActivity(), getString(R.string.wallet_check_is_agree));
                    return;
                }

                // The trailing false is passed unchanged; onMessageEvent makes the same call.
                presenter.onSmsLoginResult(account, inputSms, loginType,false);

                break;
            case R.id.tv_register_account://跳转账号注册界面
                startActivity(new Intent(getHostContext(), RegisterFirstActivity.class));
                break;
            case R.id.tv_login_pwd:
                NewLoginActivity loginActivity = (NewLoginActivity) getActivity();
                // Asks the host to show fragment index 0; nothing happens if the fragment is
                // detached.
                if (loginActivity != null) loginActivity.switchFragment(0);
                break;
            case R.id.iv_btn_clear:
                // setText("") also fires the anonymous watcher, which hides the button as well.
                etNumber.setText("");
                ivBtnClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_select_box:
                if (agreeChecked) {
                    // The tick image and agreeChecked change together, so the picture always
                    // matches the flag.
                    ivSelectBox.setImageDrawable(getResources().getDrawable(R.mipmap.ic_box_unselect));
                    agreeChecked = false;
                } else {
                    ivSelectBox.setImageDrawable(getResources().getDrawable(R.mipmap.ic_box_selected));
                    agreeChecked = true;
                }
                break;
            case R.id.iv_pic_code: // 登录图片验证码
            case R.id.tv_no_image_code:

                // Guards against rapid repeat taps before the number is validated and
                // startCountDown is called.
                if (RxLifecycleActivity.isFastDoubleClick()) {
                    return;
                }
                String phoneNumber = etNumber.getText().toString().trim();
                if (!WalletUtils.validatePhoneNumber(getHostContext(), phoneNumber)) {
                    return;
                }
                presenter.startCountDown();
                break;
        }
    }

    /**
     * This fragment's own TextWatcher callbacks are empty; the visible reaction to typing comes
     * from the anonymous watcher in initView.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the dialog check, the countdown is stopped, the presenter is released and the
        // EventBus registration from initView ends.
        if (customerDialog != null && customerDialog.isShowing() && !getActivity().isFinishing()) {
            customerDialog.dismiss();
        }
        if (btnGetSms != null) {
            btnGetSms.stopCountDown();
        }
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Delivered on the main thread, so the handler can read the text fields directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Reacts only to code 14, and only while this fragment is the host's current one.
        // It then submits this fragment's own number and SMS code.
        if (event.getCode() == 14) {
            // Assumes the fragment is attached to a NewLoginActivity and reads that activity's
            // currentFragment field.
            Fragment fragment = ((NewLoginActivity) getActivity()).currentFragment;
            if (fragment instanceof LoginSmsFragment) {
                presenter.onSmsLoginResult(etNumber.getText().toString(), etInputSms.getText().toString()
                        , loginType,false);
            }
        }
    }
}
