/*
 * Declares what the SMS-login screen's logic offers: loading indicators, a customer list,
 * picture-code and SMS-code requests, password and SMS-code login, account and agreement checks,
 * and the is-login and login-success callbacks. It extends BaseView2 typed with LoginSmsView,
 * which declares the results it reports back.
 */
package com.talnerel.wallet.activity.login;

import com.talnerel.base.BaseView2;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.http.entity.login.IsLogin;

import java.util.List;

public interface LoginSmsPresenter extends BaseView2<LoginSmsView> {

    /**
     * 显示手机零钱包列表
     *
     * @param list
     */
    void showCustomerList(List<Customer> list);

    void hideLoading();

    void showLoading();

    /**
     * 获取图片验证码
     */
    void requestPicCode();

    /**
     * 密码登录
     *
     * @param phone
     * @param password
     */
    void loginWithPassword(String phone, String password);

    /**
     * 验证码登录
     *
     * @param phone
     * @param type
     */
    void checkSmsCode(String phone, final int type);

    void checkAgreement(String message, boolean isCheck);

    /**
     * 验证账号是否存在
     *
     * @param phone
     */
    void checkAccount(String phone);

    void sendSmsCode(String phoneNum);

    void onIsLoginResult(IsLogin isLogin);

    /**
     * 登录成功回调
     */
    void onLoginSuccess();
}
