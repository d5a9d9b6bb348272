/*
 * Signals a success that carries no data, or a failure with its message.
 */
package com.talnerel.wallet.module_swipecard.callback;

public interface BindDeviceCallback {
    void onSuccess();

    void onFailure(String errorMsg);
}
