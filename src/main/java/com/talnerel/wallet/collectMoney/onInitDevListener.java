package com.talnerel.wallet.collectMoney;

/**
 * Outcome of CollectMoneyModel.toInitDev (reader initialization).
 */
public interface onInitDevListener {
    void noSupportDev();

    void initSuccess(String msg);

    void initFail(String msg);

    void closeDev();
}
