/*
 * Reports a yes-or-no outcome with a message, as DeviceConnectFlow does for connections.
 */
package com.talnerel.payment.callback;

public interface ResultCallback {

    public void onResult(boolean success, String msg);

}
