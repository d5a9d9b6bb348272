/*
 * Payment result listener; onResultWithCode also carries a separate error code.
 */
package com.talnerel.payment.callback;

public interface PayCallback {

    public void onResult(boolean success, String msg);

    public void onResultWithCode(boolean success, String msg, String errCode);

    public void onFinish();

}
