/*
 * Lists what the pay-input screen asks of its presenter: load data, query settlement methods, pay
 * with coupon batch numbers or without coupons, and bind a virtual device.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import com.talnerel.base.BasePresenter2;

public interface NfcPayInputPresenter extends BasePresenter2 {

    void queryAccountMethod();

    void loadCustomerInfo();

    void resetState();

    void refreshData();

    void pay(String ids, String str);

    void bindVirDevice(String virtualSerialNo);

    void payWithoutCoupon();

    void updateFeeConfig(String serverData, String t0SettleTime, String hasT0, String hasT1, String hasD0);
}
