// Stand-in for the Baidu OCR SDK's error (com.baidu.ocr.sdk.exception.OCRError).
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {
    public static final int ACCESS_TOKEN_PARAM_ERROR = 283501;
    public static final int NOT_INIT = 110;
    public static final int RECOGNIZE_FAILED = 216633;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
