/*
 * Mutable holder for two strings, read and written through getters and setters; both start as
 * null.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

public class TextPair {
    String first;
    String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
