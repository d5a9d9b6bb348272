/*
 * Unchecked exception that carries an errorType. Iso8583Parser throws it with MSG_8583_MAC_ERROR
 * when a received MAC does not match, and callers tell the cases apart by errorType.
 */
package com.talnerel.base.core.iso8583.utils;

/**
 * MAC校验异常
 */
public class MacCheckException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * 8583包的mac错误
     */
    public static final int MSG_8583_MAC_ERROR = 0;
    /**
     * 自身计算的mac与POS下发不一致
     */
    public static final int MSG_PHONE_MAC_ERROR = 1;

    /**
     * Public and mutable; each constructor overwrites this default with its argument.
     */
    public int errorType = MSG_8583_MAC_ERROR;

    public MacCheckException(int errorType) {
        this.errorType = errorType;
    }

    public MacCheckException(int errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }
}
