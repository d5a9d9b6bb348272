/*
 * Defines what the presenter can show on the customer info screen: identity fields, the settlement
 * account and the settle card status. BaseCustomerInfoActivity implements it.
 */
package com.talnerel.wallet.customerInfo;

import com.talnerel.base.BaseView;

interface CustomerInfoView extends BaseView<Object> {
    /**
     * Takes a CharSequence so the presenter can pass text styled from HTML.
     */
    void setSettleStatusText(CharSequence stringForCustomerLevel);

    void showCustomerNumber(String accountNo);

    void showCustomerName(String customerName);

    void showAccountName(String bankAccountName);

    void showAccountBank(String openBankName);

    void showAccountNumber(String bankAccountNo);

    void showCustomerId(String identityNo);

    void showCustomerAddress(String address);

    void showSettleStatusDone();
}
