/*
 * Interface with one success and one failure callback, neither taking arguments.
 */
package com.talnerel.wallet.util;

public interface Callback2 {
    void onSuccess();
    void  onFailure();
}
