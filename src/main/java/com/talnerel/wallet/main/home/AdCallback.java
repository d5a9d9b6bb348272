/*
 * Single-method callback that hands one asynchronously produced result of type T back to the
 * caller.
 */
package com.talnerel.wallet.main.home;

public interface AdCallback<T> {
    void onResult(T t);
}
