/*
 * Declares what the read-card activity calls on its presenter: pass the launch extras in, and hand
 * back an entered PIN block for encryption.
 */
package com.talnerel.wallet.module_nfc_pay.read_card;

import com.talnerel.base.BasePresenter2;

public interface NfcReadCardPresenter extends BasePresenter2 {
    void setTransactionParams(String bankCustomerNo, String amount, String field46,
                              String field40, String vouchersNos, com.talnerel.http.entity.MyExtra myExtra);

    String encryptPin(String pinBlock);
}
