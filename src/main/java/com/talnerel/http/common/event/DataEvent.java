/*
 * An immutable event pairing an int code with an untyped payload. Receivers tell events apart by
 * the code and must cast the data themselves.
 */
package com.talnerel.http.common.event;

/**
 * Data handed between screens under a code.
 */
public class DataEvent {
    private final int code;
    private final Object data;

    public DataEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
