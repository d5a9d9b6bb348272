/*
 * Holds the supported banks split into a credit card list and a debit card list of
 * SupportBankBean. Both lists are stored and returned by reference and stay null when not set.
 */
package com.talnerel.http.entity.face_pay;

import java.io.Serializable;
import java.util.List;

/**
 * The banks face pay supports.
 */
public class SupportBankResult implements Serializable {
    private List<SupportBankBean> creditCard;
    private List<SupportBankBean> debitCard;

    public List<SupportBankBean> getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(List<SupportBankBean> creditCard) {
        this.creditCard = creditCard;
    }

    public List<SupportBankBean> getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(List<SupportBankBean> debitCard) {
        this.debitCard = debitCard;
    }
}
