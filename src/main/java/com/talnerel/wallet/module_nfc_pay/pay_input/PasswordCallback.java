/*
 * Reports a password check as success or failure, each with a message.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

public interface PasswordCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
