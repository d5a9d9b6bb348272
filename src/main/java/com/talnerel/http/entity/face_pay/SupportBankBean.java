/*
 * Holds one bank as a code and name pair, both Strings. SupportBankResult holds lists of it, and
 * FaceBindCardBean also carries a bankCode.
 */
package com.talnerel.http.entity.face_pay;

import java.io.Serializable;

/**
 * A bank.
 */
public class SupportBankBean implements Serializable {
    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
