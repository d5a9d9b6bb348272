/*
 * Signals success or failure, with no data passed either way.
 */
package com.talnerel.wallet.module_swipecard.callback;

public interface CashCouponCallback {
    void onSuccess();

    void onFailure();
}
