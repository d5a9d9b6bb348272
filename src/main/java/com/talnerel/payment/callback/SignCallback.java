/*
 * Listener for electronic signature results, signature errors and completion.
 */
package com.talnerel.payment.callback;

public interface SignCallback {

    public void onSignResult(boolean success, String tipMsg);

    public void onSignError(boolean error, String errMsg);

    public void onFinish();

}
