/*
 * Reports a transfer's outcome as success or failure, each with a message.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

public interface PayInputCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
