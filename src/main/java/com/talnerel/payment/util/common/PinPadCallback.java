package com.talnerel.payment.util.common;

/**
 * What the phone's PIN pad reports: the digits typed (empty when none) or a cancel.
 */
public interface PinPadCallback {
    void onPinEntered(String pin);

    void onCancel();
}
