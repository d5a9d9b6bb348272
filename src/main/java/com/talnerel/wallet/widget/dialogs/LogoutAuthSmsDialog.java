/*
 * Confirms account cancellation with an SMS code sent to the user's phone. initView takes the
 * stored user id as the phone number, shows it masked and requests a code at once. Both requests
 * run on an io thread, deliver on the main thread and register their subscriptions in
 * mDisposables. A response code of 00 or 0 counts as success, and for the SMS request it starts
 * the base countdown, whose callbacks drive the resend link. Filling every digit submits the
 * logout; success notifies resultCallback, opens the logout-success screen and dismisses.
 */
package com.talnerel.wallet.widget.dialogs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.login.LogoutParam;
import com.talnerel.http.entity.login.SendSmsParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module.setup.LogoutSuccessedActivity;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class LogoutAuthSmsDialog extends BaseDialogFragment implements BaseDialogFragment.CountdownCallback {

    @BindView(R.id.iv_close)
    ImageView mIvClose;

    @BindView(R.id.tv_phone)
    TextView mTvPhone;

    @BindView(R.id.et_veri_code)
    VerifyCodeView mVerifyCodeView;

    @BindView(R.id.tv_sms_count_down)
    TextView mTvCountDown;

    private String phoneNo;

    /**
     * Holds the subscriptions of every SMS and logout request so onDestroyView can dispose
     * whatever is still pending.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static LogoutAuthSmsDialog newInstance() {

        LogoutAuthSmsDialog fragment = new LogoutAuthSmsDialog();
        return fragment;
    }

    private void submitLogout(String smsCode) {
        LoadingUtils.showLoading(getActivity(), "注销中,请稍后", 0, 15);

        LogoutParam param = new LogoutParam();
        param.setSmsCode(smsCode);

        HttpApiManager.getInstance()
                .getApiService()
                .logout(param.toRequestBody("logoutHandle", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBean response) {
                        LoadingUtils.dismissLoading();
                        String code = response.getCode();
                        // Only 00 or 0 count as success; any other code shows the server message,
                        // or a fallback when it is empty, and the dialog stays open.
                        if ("00".equals(code) || "0".equals(code)) {
                            MessageUtils.showToast(getActivity(), "注销成功");

                            onLogoutSuccess();
                        } else {
                            MessageUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : "注销失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();

                        String errorMsg = e.getMessage();
                        MessageUtils.showToast(getActivity(), !TextUtils.isEmpty(errorMsg) ? errorMsg : "注销失败");
                    }
                });
    }

    /**
     * Runs in a fixed order: hides the keyboard while getView still returns the layout, reports
     * true to the callback, starts the success activity from this fragment, and dismisses last.
     */
    private void onLogoutSuccess(){
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // The callback is optional; the success screen opens whether or not one is set.
        if (resultCallback != null){
            resultCallback.onResult(true);
        }

        // 注销成功
        Intent intent = new Intent(getActivity(), LogoutSuccessedActivity.class);
        startActivity(intent);

        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_logout_auth_sms;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        // The stored user id is used as the phone number the code is sent to.
        phoneNo = UserInfoUtils.getUserId(getActivity());
        String formatTxt = getActivity().getResources().getString(R.string.format_sms_send_phone_tip_number);
        mTvPhone.setText(String.format(formatTxt, WalletUtils.maskPhoneNumber(phoneNo)));

        mVerifyCodeView.setOnAllFilledListener(this::onCodeFilled);
        // Disabled until onFinish, so the resend link cannot fire while a countdown runs.
        mTvCountDown.setEnabled(false);

        requestSmsCode();
    }

    /**
     * There is no confirm button; submission happens in onCodeFilled.
     */
    @OnClick({R.id.iv_close, R.id.tv_sms_count_down})
    public void onClick(View v) {
        int bId = v.getId();
        if (bId == R.id.iv_close) {
            dismiss();
        } else if (bId == R.id.tv_sms_count_down) {
            // 倒计时结束才可以点击
            if (mTvCountDown.isEnabled()) {
                // The countdown is reset and the old digits cleared before a new code is
                // requested.
                mTvCountDown.setEnabled(false);
                resetCountdown();
                mVerifyCodeView.setVcText("");
                requestSmsCode();
            }
        }
    }

    private void requestSmsCode(){
        LoadingUtils.showLoading(getActivity(), "短信发送中", 0, 15);

        SendSmsParam param = new SendSmsParam();
        // User name, login key and customer number come from the stored user info through the
        // application context, and the flag is set to cancel.
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        param.setPhoneNo(phoneNo);
        param.setFlag("cancel");

        HttpApiManager.getInstance()
                .getApiService()
                .sendSms(param.toRequestBody("sendSmsHandle", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(BaseApp.getAppContext()) {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   mDisposables.add(d);
                               }

                               @Override
                               public void onNext(ResponseBean response) {
                                   LoadingUtils.dismissLoading();

                                   String code = response.getCode();
                                   // Same success codes as submitLogout; any other code shows the
                                   // server message or a fallback.
                                   if ("00".equals(code) || "0".equals(code)) {
                                       MessageUtils.showToast(getActivity(), "发送成功");
                                       //倒计时
                                       startCountdown(60, LogoutAuthSmsDialog.this);
                                   } else {
                                       MessageUtils.showToast(getActivity(), !TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : "发送失败");
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   LoadingUtils.dismissLoading();

                                   String errorMsg = e.getMessage();
                                   MessageUtils.showToast(getActivity(), !TextUtils.isEmpty(errorMsg) ? errorMsg : "发送失败");
                               }
                           }

                );
    }

    /**
     * Each time the code view reports all digits filled, a logout is submitted with them; because
     * resend clears the view, a new submission needs all digits typed again.
     */
    private void onCodeFilled(String smsCode){
        submitLogout(smsCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the window to 328 by 250 dp converted to pixels, about 984 by 750 at a density of
        // 3.
        getDialog().getWindow().setLayout(DensityUtils.dp2px(getActivity(), 328), DensityUtils.dp2px(getActivity(), 250));  //重设弹窗宽高
    }

    @Override
    public void onFinish() {
        // Re-enables the resend link once the countdown ends.
        mTvCountDown.setText("重新获取");
        mTvCountDown.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Same as onTick's text update but with the shorter count_down_short format.
        mTvCountDown.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.count_down_short), String.valueOf(millisUntilFinished)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled with the view so countdown and request callbacks never reach unbound views.
        cancelCountdown();
        // clear disposes every pending request yet leaves the container usable, unlike dispose.
        mDisposables.clear();
    }
}
