/*
 * Holds one credit card of the merchant: the card number, bank code and name, phone, and several
 * status strings, each with a plain getter and setter. Nothing is checked or initialised, so any
 * field may be null until it is set or filled. Being Serializable, a card can be passed whole in
 * an Intent extra.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A credit card of the merchant and the state of its binding.
 */
public class CreditCardBean implements Serializable {

    private String cardNo;
    private String bankCode;
    private String bankName;
    private String phoneNo;
    /**
     * The accessors keep the field's spelling, so callers must use getCardStaus and setCardStaus.
     */
    private String cardStaus;
    private String billStatus;
    private String rejectReason;
    /**
     * creditCard3ys and creditCard4ys are separate strings with their own accessors; nothing here
     * ties either one to cardStaus or billStatus.
     */
    private String creditCard3ys;
    private String creditCard4ys;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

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

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCardStaus() {
        return cardStaus;
    }

    public void setCardStaus(String cardStaus) {
        this.cardStaus = cardStaus;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getCreditCard3ys() {
        return creditCard3ys;
    }

    public void setCreditCard3ys(String creditCard3ys) {
        this.creditCard3ys = creditCard3ys;
    }

    public String getCreditCard4ys() {
        return creditCard4ys;
    }

    public void setCreditCard4ys(String creditCard4ys) {
        this.creditCard4ys = creditCard4ys;
    }
}
