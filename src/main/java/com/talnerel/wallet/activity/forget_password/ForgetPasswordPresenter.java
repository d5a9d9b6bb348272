/*
 * Drives the forgot-password screen by combining the stored user identity with form input into
 * request bodies. It sends them on an IO thread and reports back to ForgetPwdView on the main
 * thread. sendResetRequest opens a loading state and then asks for the verification code.
 * refreshCaptcha gives the view a captcha image and a dynamic id; sendResetRequest takes a dynamic
 * id alongside the typed image code. Both requests register their subscription with addDisposable,
 * so onDestroy can cancel whatever is still pending.
 */
package com.talnerel.wallet.activity.forget_password;

import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.BitmapBean;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.login.SendSmsParam;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ForgetPasswordPresenter extends BasePresenterImpl implements ForgetPwdPresenter {
    /**
     * Set once in the constructor; every request callback reports through it.
     */
    private final ForgetPwdView view;

    /**
     * 构造函数
     *
     * @param forgetPwdView 视图接口
     */
    public ForgetPasswordPresenter(ForgetPwdView forgetPwdView) {
        super(forgetPwdView);
        BasePresenterImpl.checkNotNull(forgetPwdView);
        this.view = forgetPwdView;
    }

    /**
     * The loading state goes up before the request is built, so it shows even while the parameters
     * are being assembled.
     */
    @Override
    public void sendResetRequest(String username, String regionCode, String dynamicId, String imageCode) {
        // 开始倒计时
        runOnUiThread(this::startCountdown);

        // 组装请求参数
        SendSmsParam param = new SendSmsParam();
        // The request's username is the stored user id, not the username argument; that argument
        // is sent as phoneNo below, and regionCode as flag.
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        param.setDynamicId(dynamicId);
        param.setImageCode(imageCode);
        param.setPhoneNo(username);
        param.setFlag(regionCode);

        // 发送请求
        HttpApiManager.getInstance().getApiService().sendSms(param.toRequestBody("sendSmsHandle", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean responseBean) {
                        // hideLoading runs on both the result path and the error path, so the
                        // loading state opened by startCountdown does not stay on screen.
                        view.hideLoading();
                        // Both "00" and "0" count as success here; any other code shows the
                        // server's message as the error.
                        if ("00".equals(responseBean.getCode()) || "0".equals(responseBean.getCode())) {
                            // 发送成功
                            view.onCodeSent();
                        } else {
                            view.showError(responseBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideLoading();
                        view.showError(throwable.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The subscription is kept so onDestroy can dispose it; otherwise a late
                        // response would still call into the view after the screen is gone.
                        ForgetPasswordPresenter.this.addDisposable(disposable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        clearDisposables();
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Despite the name, this only shows the view's loading state with no message.
        view.showLoading(null, 10);
    }

    /**
     * Sends only the stored identity fields; no form input is needed to get a new captcha.
     */
    @Override
    public void refreshCaptcha() {
        // 组装请求
        RequestParam param = new RequestParam();
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));

        // 发送请求
        HttpApiManager.getInstance().getApiService().getImageCode(param.toRequestBody("refreshInfoHandle", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BitmapBean>>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean<BitmapBean> response) {
                        // Only "0" counts as success here, unlike sendResetRequest, which also
                        // accepts "00". Any other code shows the server message, or the fixed
                        // failure text when that message is empty, and swaps in the placeholder
                        // image.
                        if (response == null || !"0".equals(response.getCode())) {
                            view.showToast(TextUtils.isEmpty(response.getMsg()) ? "获取图形码失败" : response.getMsg());
                            view.showCaptchaPlaceholder();
                            return;
                        }

                        // On success the view receives the Base64 image data and the dynamic id
                        // that goes with it.
                        view.showCaptcha(response.getMobileData().getImageBase64(), response.getMobileData().getDynamicId());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A transport error carries no server message, so the fixed failure text
                        // is shown instead.
                        view.showToast("获取图形码失败");
                        view.showCaptchaPlaceholder();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        ForgetPasswordPresenter.this.addDisposable(disposable);
                    }
                });
    }


}
