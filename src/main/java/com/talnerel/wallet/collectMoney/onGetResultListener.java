package com.talnerel.wallet.collectMoney;

/**
 * Outcome of a CollectMoneyModel server call that returns no data.
 */
public interface onGetResultListener {
    void getSuccess();

    void getFail(String msg);
}
