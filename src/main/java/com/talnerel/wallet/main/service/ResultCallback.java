/*
 * Generic callback that delivers a typed result on success, or a failure with no details.
 */
package com.talnerel.wallet.main.service;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure();
}
