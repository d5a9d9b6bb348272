/*
 * Holds a merchant's person data: legal person, identity number, phone, credit card and order
 * number, all strings with plain getters and setters. Nothing is initialised, so any field read
 * before it is set or filled is null. Serializable lets the object travel in an Intent extra.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A merchant's person data (walletApp/customer/getPersonInfo).
 */
public class CustomerBean implements Serializable {
    private String legalPerson;
    private String identityNo;
    private String phone;
    private String creditCard;
    private String orderNo;

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
