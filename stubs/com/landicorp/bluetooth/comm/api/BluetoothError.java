// Stand-in for the Landi communication library's link error (com.landicorp.bluetooth.comm.api.BluetoothError).
package com.landicorp.bluetooth.comm.api;

public class BluetoothError {
    private int code;
    private int frameCode;
    private final String message;

    public BluetoothError(String message) {
        this.message = message;
    }

    public BluetoothError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public BluetoothError() {
        this("");
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFrameCode(int frameCode) {
        this.frameCode = frameCode;
    }

    public int frameCode() {
        return frameCode;
    }
}
