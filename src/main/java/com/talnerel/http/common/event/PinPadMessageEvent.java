package com.talnerel.http.common.event;

/**
 * The PIN pad closed: confirmed with a PIN, or cancelled.
 */
public class PinPadMessageEvent {
    private final boolean confirmed;
    private final String pin;

    public PinPadMessageEvent(boolean confirmed, String pin) {
        this.confirmed = confirmed;
        this.pin = pin;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getPin() {
        return pin;
    }
}
