/*
 * Runs an SMS verification dialog that enables face payment. On view setup it reads the phone
 * number from the arguments, shows it masked and requests a code at once, while a base-class
 * countdown drives the resend label. When the code view reports every digit filled, the code is
 * stored, and the confirm button sends it for validation. Success goes out through resultCallback,
 * and every request's subscription is disposed when the view is destroyed.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.face_pay.SendFacePaySmsParam;
import com.talnerel.http.entity.face_pay.ValidateFacePaySmsParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AuthSmsDialog extends BaseDialogFragment implements BaseDialogFragment.CountdownCallback {

    /**
     * Read from the "phoneNo" argument in initView; both requests send it, so initView must run
     * before any request.
     */
    private String phoneNumber;
    /**
     * Stays null until the code view reports every digit filled, and the confirm button does
     * nothing while it is empty.
     */
    private String verifyCode;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_phone_no)
    TextView mTvPhoneNo;
    @BindView(R.id.tv_count_down)
    TextView mTvCountDown;
    @BindView(R.id.btn_phone_auth_sure)
    Button mBtnPhoneAuthSure;
    @BindView(R.id.verify_code_view)
    VerifyCodeView mVerifyCodeView;

    /**
     * Holds the subscription of every request, resends included, so onDestroyView can dispose any
     * still running.
     */
    private List<Disposable> disposables = new ArrayList<>();


    private void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * The bundle must carry the phone number under "phoneNo", because initView reads it from
     * there.
     */
    public static AuthSmsDialog newInstance(Bundle bundle) {
        AuthSmsDialog fragment = new AuthSmsDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Sends the phone number with the user id, login key and merchant key to ask for a code. The
     * loading indicator stays up until a reply or an error; an error shows the server's message
     * when it is non-empty, else a fixed fallback.
     */
    private void requestSmsCode() {
        LoadingUtils.showLoading(getActivity(), "短信发送中", 0, 30);
        SendFacePaySmsParam param = new SendFacePaySmsParam();
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setPhoneNo(phoneNumber);

        HttpApiManager.getInstance().sendFacePaySms(param, new BaseCallbackObserver<String>(getActivity()) {
            @Override
            public void onNext(String s) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(AuthSmsDialog.this.getActivity(), "发送成功");

            }

            @Override
            public void onError(Throwable e) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(AuthSmsDialog.this.getActivity(), !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "发送失败");
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    /**
     * Uses the same credentials and number as requestSmsCode. Only onNext reports success, passing
     * the stored verifyCode field to resultCallback; an error leaves the dialog open with a toast
     * so the user can retry or resend.
     */
    private void verifySmsCode(String verifyCode) {
        LoadingUtils.showLoading(getActivity(), "业务开通中", 0, 30);
        ValidateFacePaySmsParam param = new ValidateFacePaySmsParam();
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setPhoneNo(phoneNumber);
        param.setSmsCode(verifyCode);
        HttpApiManager.getInstance().validateFacePaySms(param, new BaseCallbackObserver<String>(getActivity()) {
            @Override
            public void onNext(String s) {
                LoadingUtils.dismissLoading();
                resultCallback.onResult(AuthSmsDialog.this.verifyCode);
            }

            @Override
            public void onError(Throwable e) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(AuthSmsDialog.this.getActivity(), !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "开通失败");
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_auth_by_sms;
    }

    @Override
    public void initData() {
        // Passing this as the callback lets onTick and onFinish drive the resend label.
        startCountdown(60, this);
    }

    @Override
    public void initView(View rootView) {
        mTvTitle.setText("身份验证");
        // Throws if the dialog was created without arguments, as getArguments then returns null.
        phoneNumber = getArguments().getString("phoneNo");
        mTvPhoneNo.setText(String.format(getActivity().getResources().getString(R.string.tip_auth_phone_no), WalletUtils.maskPhoneNumber(phoneNumber)));
        mVerifyCodeView.setOnAllFilledListener((value) -> setVerifyCode(value));
        // Stays disabled until onFinish, so taps on the resend label are ignored during the first
        // countdown.
        mTvCountDown.setEnabled(false);
        requestSmsCode();
    }

    @OnClick({R.id.iv_close, R.id.btn_phone_auth_sure, R.id.tv_count_down})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_phone_auth_sure:
                if (!TextUtils.isEmpty(verifyCode))
                    verifySmsCode(verifyCode);
                break;
            case R.id.tv_count_down:
                // Acts only after onFinish enabled the label. Disabling it at once and restarting
                // the countdown blocks another resend until the next onFinish, and the code view
                // is cleared for the new code.
                if (mTvCountDown.isEnabled()) {
                    mTvCountDown.setEnabled(false);
                    resetCountdown();
                    mVerifyCodeView.clearCode();
                    requestSmsCode();
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes pending requests so their callbacks cannot toast or call resultCallback after
        // the view is gone; finished ones are skipped.
        if (disposables != null && !disposables.isEmpty()) {
            for (Disposable d : disposables) {
                if (!d.isDisposed()) {
                    d.dispose();
                }
            }
        }
        // Stops onTick and onFinish from writing to mTvCountDown once the view is destroyed.
        cancelCountdown();
    }

    @Override
    public void onFinish() {
        // Enabling the label here is what lets onClick accept a resend.
        mTvCountDown.setText("重新获取验证码");
        mTvCountDown.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTvCountDown.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.count_down_timer_tip), String.valueOf(millisUntilFinished)));

    }
}
