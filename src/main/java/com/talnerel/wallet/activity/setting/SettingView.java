/*
 * Callbacks the settings presenter uses to drive the screen: loading, toasts, login, insurance.
 */
package com.talnerel.wallet.activity.setting;

import com.talnerel.base.BaseView2;

public interface SettingView extends BaseView2<SettingPresenter> {

    void showToast(String msg);

    void showLoading(String msg, int i);

    void hideLoading();

    void gotoLogin();

    void openInsurance(boolean isEnabled);
}
