package com.talnerel.http.core.exception;

/**
 * A server answer whose code is no success: the code and the server's message.
 */
public class CodeException extends RuntimeException {
    private final String code;

    public CodeException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
