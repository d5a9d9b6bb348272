/*
 * Single-method listener that signals some work has finished.
 */
package com.talnerel.payment.callback;

public interface DoneCallback {

    public void onFinish();

}
