/*
 * Single-method listener for a transaction result with code, message, noUse59 and noUse56.
 */
package com.talnerel.payment.callback;

public interface TransResultCallback {

    public void onResult(boolean success, String code, String msg, String noUse59, String noUse56);

}
