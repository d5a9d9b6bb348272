/*
 * Callback for an API response: onSuccess must be implemented, while onFailure does nothing unless
 * overridden.
 */
package com.talnerel.wallet.lfocr.result.utils;

public abstract class LFApiCallback {
    public abstract void onSuccess(String response);

    public void onFailure(int errorCode, String message) {

    }
}
