/*
 * Holds one bank card for a quick-pay bind. The card data the app can set are the card number,
 * bank code and name, card type, CVN2 and validity. The holder and order fields have no setters
 * here. Being Serializable, the whole object can travel in an Intent extra or a Bundle.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A bank card the merchant binds for quick pay, with the answers of the bind request.
 */
public class CardBean implements Serializable {

    private String creditCard;
    private String bankCode;
    private String bankName;
    /** 0 debit card, 1 credit card (as the bank lookup answers). */
    private int cardType;
    private String cvn2;
    private String validity;
    /**
     * From here down, the fields have getters only; this class gives no way to set them.
     */
    private String phone;
    private String userName;
    private String certNo;
    private String identityNo;
    private String legalPerson;
    private String orderNo;
    private String customerOrderId;
    private String status;

    public String getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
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

    /**
     * An unset card type reads 0, meaning a debit card, because the field is a primitive int.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCvn2() {
        return cvn2;
    }

    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCustomerOrderId() {
        return customerOrderId;
    }

    public String getStatus() {
        return status;
    }
}
