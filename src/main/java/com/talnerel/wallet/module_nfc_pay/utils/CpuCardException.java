package com.talnerel.wallet.module_nfc_pay.utils;

/**
 * An APDU exchange with the card failed: 0 the card did not answer (lost or I/O error), 1 the
 * answer was shorter than a status word.
 */
public class CpuCardException extends Exception {
    public static final int NO_ANSWER = 0;
    public static final int SHORT_ANSWER = 1;
    public final int errorType;

    public CpuCardException(int errorType) {
        super(errorType == SHORT_ANSWER ? "卡片应答不完整" : "读卡失败");
        this.errorType = errorType;
    }
}
