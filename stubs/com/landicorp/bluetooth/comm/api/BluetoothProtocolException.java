// Stand-in for the Landi communication library's frame error (com.landicorp.bluetooth.comm.api.BluetoothProtocolException).
package com.landicorp.bluetooth.comm.api;

public class BluetoothProtocolException extends Exception {
    private int errorCode;

    public BluetoothProtocolException(String message) {
        super(message);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
