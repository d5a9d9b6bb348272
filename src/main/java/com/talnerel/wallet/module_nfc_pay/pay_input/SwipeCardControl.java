/*
 * Declares an asynchronous card and transfer control. Two listeners are registered through
 * setters, and each operation reports its outcome through the callback passed with it, such as
 * PayInputCallback or UpdateCallback.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import com.talnerel.wallet.module_swipecard.callback.CashCouponCallback;
import com.talnerel.wallet.module_swipecard.callback.QuotaCallback;
import com.talnerel.wallet.module_swipecard.callback.SwipeCardPreDataCallback;

public interface SwipeCardControl {

    void setStatusListener(SwipeCardPreDataCallback listener);

    void setCardListener(QuotaCallback listener);

    void readCardData(String t1FeeStr, String maxAmount, CashCouponCallback callback);

    void startTransfer(String batchNo, int ifAddRateFee, PayInputCallback callback);

    void submitUpdate(String t0Fee, UpdateCallback callback);

    /**
     * The password check answers through PasswordCallback, with a message on success or on
     * failure.
     */
    void verifyPassword(String positionId, String deposAmountStr, String advanceBalance, String actReqMsg, PasswordCallback passwordCallback);
}
