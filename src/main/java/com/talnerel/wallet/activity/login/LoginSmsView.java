package com.talnerel.wallet.activity.login;

import com.talnerel.base.BasePresenter;

/**
 * Callbacks the login screen implements. Both login results pass the access and refresh tokens,
 * the customer number and whether this is the first login.
 */
public interface LoginSmsView extends BasePresenter {

    void showTips(String msg);

    /**
     * 验证码登录后刷新UI
     *
     * @param accessToken
     * @param isFirstLogin
     */
    void onSmsLoginResult(String accessToken, String refreshToken, String customerNo, boolean isFirstLogin);

    /**
     * 密码登录后刷新UI
     *
     * @param accessToken
     * @param isFirstLogin
     */
    void onPwdLoginResult(String accessToken, String refreshToken, String customerNo, boolean isFirstLogin);

    /**
     * 显示随机图片验证码
     *
     * @param pic
     */
    void showPicCode(String pic);

    /**
     * @param phone
     * @param userNo
     */
    void saveLoginInfo(String userNo, String phone, String password, String sessionId);


    void startCountDown();

    void showErrorMessage(String errorMsg);
}
