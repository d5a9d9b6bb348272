/*
 * Callbacks the password recovery presenter calls on its screen: captcha image or placeholder,
 * code-sent countdown, errors, toasts and a loading indicator.
 */
package com.talnerel.wallet.activity.forget_password;

import com.talnerel.base.BaseView2;

public interface ForgetPwdView extends BaseView2<ForgetPwdPresenter> {

    void showCaptcha(String base64Captcha, String captchaId);

    void showCaptchaPlaceholder();

    void showError(String message);

    void onCodeSent();

    void showToast(String message);

    void showLoading(String message, int timeOut);

    void hideLoading();
}
