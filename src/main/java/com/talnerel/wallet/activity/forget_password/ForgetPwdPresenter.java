/*
 * Presenter contract for password recovery: requests a reset verification code and reloads the
 * captcha.
 */
package com.talnerel.wallet.activity.forget_password;

import com.talnerel.base.BasePresenter;

public interface ForgetPwdPresenter extends BasePresenter {

    void sendResetRequest(String phone, String messageType, String captchaId, String captcha);

    void refreshCaptcha();
}
