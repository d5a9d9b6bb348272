// Stand-in for the Newland mPOS SDK class com.newland.mtype.DeviceRTException (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
    private final int code;

    public DeviceRTException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DeviceRTException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
