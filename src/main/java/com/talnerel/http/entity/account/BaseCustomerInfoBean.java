/*
 * Serializable record of a merchant's identity and settlement bank details: seven String fields
 * with plain accessors that store and return values unchanged.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;

/**
 * A merchant's base data and settlement account.
 */
public class BaseCustomerInfoBean implements Serializable {
    private String customerName;
    /**
     * identityNo and bankAccountNo are kept as Strings, preserving leading zeros and any letters;
     * toString is not overridden, so logging the object prints only its class name and hash code.
     */
    private String identityNo;
    private String address;
    /**
     * bankAccountName is a separate field from customerName, and nothing here checks that they
     * match.
     */
    private String bankAccountNo;
    private String bankAccountName;
    private String openBankName;
    /**
     * bankCode sits beside openBankName with no link enforced between them.
     */
    private String bankCode;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public String getOpenBankName() {
        return openBankName;
    }

    public void setOpenBankName(String openBankName) {
        this.openBankName = openBankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
