/*
 * Launch-screen view contract: the navigation targets and the splash, ad and privacy-agreement
 * displays that InitPresenter drives.
 */
package com.talnerel.wallet.activity.init;

import android.os.Bundle;

import com.talnerel.base.BaseView2;

public interface InitView extends BaseView2<InitContract> {

    void handleStartup(String adUrl, String adImgUrl);

    void showSplashImage(String url, String imgUrl);

    void startToMain(Bundle bundle);

    void goToLogin();

    void goToGuide();

    void showPrivacyAgreement();

    void showSplashView();
}
