/*
 * Operations the quick-pay screen calls on its presenter: location, card and account-type lookups,
 * insurance, customer info, and payment submission, with release to stop location.
 */
package com.talnerel.wallet.quickpay;

import com.talnerel.http.entity.insurance.InsuranceBean;

public interface QuickPayPresenter {
    void attachLocationCallback();

    void compareAccountTypes(String onlyT0, String onlyT1, String defaultMode, String flagT0, String flagT1);

    void handleInsurance(InsuranceBean insurance);

    void queryAccountTypes(String bindNo);

    void queryBindCards();

    void queryCustomerInfo();

    void queryInsurance();

    void release();

    void startLocation();

    void submitQuickPay(String cardNo, String amount, String feeType);
}
