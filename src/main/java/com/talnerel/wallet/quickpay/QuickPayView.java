/*
 * Callbacks the quick-pay presenter uses to update the screen: loading and countdown, results and
 * errors for each query, location, and which payment flow to open.
 */
package com.talnerel.wallet.quickpay;

import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.http.entity.insurance.InsuranceBean;

import java.util.List;

public interface QuickPayView {
    void hideLoading();

    boolean isViewAttached();

    void showAccountTypes(CustomerArrayMethodBean accountTypes);

    void showBindCardError();

    void showBindCards(List<BindCardInfo> cards);

    void showCommonPay();

    /**
     * Countdown length in seconds; the presenter passes 20 while locating and 60 for card and
     * account-type lookups.
     */
    void showCountDown(int seconds);

    void showCustomerInfo(BaseCustomerInfoBean customerInfo);

    void showCustomerInfoError();

    void showFrontendPay(String htmlContent);

    void showInsuranceClosed(InsuranceBean insurance);

    void showInsuranceDisabled();

    void showInsuranceError(String message);

    void showInsuranceInfo(InsuranceBean insurance);

    void showInsuranceOpened(InsuranceBean insurance);

    void showLocation(String latitude, String longitude, String adCode);

    void showLocationError();

    void showPayError(String message);

    /**
     * Takes T1 before T0, in that order.
     */
    void showPayModes(boolean t1Enabled, boolean t0Enabled, boolean commonEnabled);

    void showToast(String message);
}
