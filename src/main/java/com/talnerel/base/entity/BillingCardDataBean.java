/*
 * A plain serializable bean with two string fields and a getter and setter for each; nothing is
 * checked, so either value may be null.
 */
package com.talnerel.base.entity;

import java.io.Serializable;

/**
 * The settlement card in the login answer.
 */
public class BillingCardDataBean implements Serializable {

    private String bankName;
    private String cardNo;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
