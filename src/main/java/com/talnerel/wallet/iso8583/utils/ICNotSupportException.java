/*
 * Unchecked exception reporting that IC card use is not supported, built from a message, a cause,
 * or both.
 */
package com.talnerel.wallet.iso8583.utils;

/**
 * 系统不支持IC刷卡异常
 *
 */
public class ICNotSupportException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ICNotSupportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ICNotSupportException(String message) {
        super(message);
    }

    public ICNotSupportException(Throwable cause) {
        super(cause);
    }
}
