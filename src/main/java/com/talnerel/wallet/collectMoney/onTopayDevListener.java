package com.talnerel.wallet.collectMoney;

/**
 * Outcome of CollectMoneyModel.toCheckIsOpen: the reader is opened for a payment.
 */
public interface onTopayDevListener {
    void noSupportDev();

    void openSuccess(String str);

    void openFail(String str);

    void toPay();

    void closeDev();
}
