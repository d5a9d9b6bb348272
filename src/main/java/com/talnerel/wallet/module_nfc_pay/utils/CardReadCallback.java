/*
 * Receives the card data, the transaction result or an error message from a card read.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

public interface CardReadCallback {

    void onCardData(String data,String track);

    void onTransactionResult(NfcCpuCardTransaction.BankCardInfo result);

    void onError(String message);

}
