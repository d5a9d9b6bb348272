package com.talnerel.wallet.vip;

import com.talnerel.base.BasePresenter2;

/**
 * Loads the VIP packages and their rates and makes the order a package is paid for.
 */
public interface VIPPresenter extends BasePresenter2 {

    void refreshCombos();

    void loadComboRates(String pckCode);

    void createOrder(String ruleId, String saleMethod);

    void onPaymentFinished();
}
