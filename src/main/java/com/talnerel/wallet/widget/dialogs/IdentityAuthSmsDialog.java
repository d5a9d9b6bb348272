/*
 * Verifies the user's phone by SMS code. initView takes the phone from the phoneNo argument,
 * falling back to the stored user id, shows it masked, disables the resend link and sends a code
 * at once. A sent code starts the base class countdown through startCountdown(60), whose onTick
 * and onFinish callbacks drive the resend link. The confirm button checks the typed code with the
 * server; on success it posts an event with code 14 and dismisses. Tearing down the view cancels
 * the countdown.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.auth.SmsParam;
import com.talnerel.http.entity.auth.VeriSmsParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class IdentityAuthSmsDialog extends BaseDialogFragment implements BaseDialogFragment.CountdownCallback {
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.ivClose)
    ImageView mIvClose;

    @BindView(R.id.tvPhone)
    TextView mTvPhone;

    @BindView(R.id.verifyCodeView)
    VerifyCodeView mVerifyCodeView;

    @BindView(R.id.tvCountdown)
    TextView mTvCountDown;

    @BindView(R.id.tvSure)
    TextView mTvSure;

    private String phoneNo;
    /**
     * Set by the code view's all-filled listener and overwritten from the view when confirm is
     * clicked.
     */
    private String smsCode;
    public static  IdentityAuthSmsDialog newInstance(Bundle args) {

        IdentityAuthSmsDialog fragment = new IdentityAuthSmsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopped with the view so no tick or finish callback writes to text views the binding has
        // cleared.
        cancelCountdown();
    }

    private void sendSmsCode() {
        LoadingUtils.showLoading(getActivity(), "短信发送中", 0, 15);

        SmsParam param = new SmsParam();
        param.setPhoneNo(phoneNo);
        param.setBusinessType("COMMON");
        param.setTemplateId("person_sms_pay");
        HttpApiManager.getInstance().sendSms(param,
                new BaseCallbackObserver<String>(getActivity()) {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String response) {
                        LoadingUtils.dismissLoading();

                        MessageUtils.showToast(getActivity(), "发送成功");
                        //倒计时
                        if (mTvCountDown != null) {
                            startCountdown(60, IdentityAuthSmsDialog.this);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();

                        String errorMsg = e.getMessage();
                        MessageUtils.showToast(getActivity(), !TextUtils.isEmpty(errorMsg) ? errorMsg : "发送失败");
                        if (mTvCountDown != null) {
                            // A failed send re-enables the resend link at once by calling onFinish
                            // directly.
                            onFinish();
                        }
                    }
                });
    }

    private void verifySmsCode(String smsCode) {
        LoadingUtils.showLoading(getActivity(), "校验中,请稍后", 0, 15);

        VeriSmsParam param = new VeriSmsParam();
        param.setFlag("validateLoginKeyTimeout");
        param.setBusinessType("COMMON");
        param.setPhoneNo(phoneNo);
        param.setSmsCode(smsCode);
        HttpApiManager.getInstance().verifyBusinessSms(param,
                new BaseCallbackObserver<String>(getActivity()) {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String binderCardParam) {
                        LoadingUtils.dismissLoading();

                        MessageUtils.showToast(getActivity(), "校验通过");
                        EventBus.getDefault().post(new Event<>(14));
                        // Only a successful check closes the dialog; on failure it stays open with
                        // the typed code still in place.
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();

                        String errorMsg = e.getMessage();
                        MessageUtils.showToast(getActivity(), !TextUtils.isEmpty(errorMsg) ? errorMsg : "发送失败");
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_identity_auth_sms;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        mTvTitle.setText("手机号认证");

        // newInstance supplies these arguments; a missing or empty phoneNo falls back to the
        // stored user id.
        String paramPhone = getArguments().getString("phoneNo");
        if (TextUtils.isEmpty(paramPhone)){
            paramPhone = UserInfoUtils.getUserId(getActivity());
        }
        phoneNo = paramPhone;
        String formatTxt = getActivity().getResources().getString(R.string.format_sms_send_phone_number);
        mTvPhone.setText(String.format(formatTxt, WalletUtils.maskPhoneNumber(phoneNo)));

        mVerifyCodeView.setOnAllFilledListener(this::setSmsCode);
        // Disabled until the countdown finishes or the send fails, so no second code can be
        // requested while one is pending.
        mTvCountDown.setEnabled(false);

        sendSmsCode();
    }

    @OnClick({R.id.ivClose, R.id.tvCountdown, R.id.tvSure})
    public void onClick(View v) {
        int bId = v.getId();
        if (bId == R.id.ivClose) {
            dismiss();
        } else if (bId == R.id.tvCountdown) {
            // 倒计时结束才可以点击
            if (mTvCountDown.isEnabled()) {
                mTvCountDown.setEnabled(false);
                resetCountdown();
                mVerifyCodeView.setVcText("");
                sendSmsCode();
            }
        } else if (bId == R.id.tvSure) {
            // Reads the code from the view at click time rather than relying on the fill listener;
            // an empty code sends nothing.
            smsCode = mVerifyCodeView.getVcText();
            if (!TextUtils.isEmpty(smsCode)){
                verifySmsCode(smsCode);
            }
        }
    }

    private void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    @Override
    public void onFinish() {
        mTvCountDown.setText("重新获取验证码");
        mTvCountDown.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // millisUntilFinished is inserted as the base countdown supplies it into the count_down
        // format.
        mTvCountDown.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.count_down), String.valueOf(millisUntilFinished)));
    }
}
