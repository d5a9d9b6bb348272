/*
 * Recognition answer extending ResponseResult that can carry either side of an ID card, with every
 * field a string. It also declares the same three bank card fields as BankCardResult, so one
 * object type can hold any of these reads.
 */
package com.talnerel.http.entity.ocr;

import java.io.Serializable;

/**
 * An ID card read from a picture: the front (name, number) or the back (issuer, validity).
 */
public class IDCardResult extends ResponseResult implements Serializable {
    /** The front: name and ID number. */
    private String name;
    private String cardNo;
    /**
     * Fields left unset stay null, so a caller reading back-side values such as issuedBy from a
     * front read gets null and should check for it.
     */
    private String issuedBy;
    private String startDate;
    private String endDate;
    /**
     * These bank card fields repeat BankCardResult's names, but the two classes share no parent
     * beyond ResponseResult, so a field renamed in one is not renamed in the other.
     */
    private String bankCardNumber;
    private String bankCardType;
    private String bankName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public void setIssuedBy(String issuedBy) {
        this.issuedBy = issuedBy;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public String getBankCardType() {
        return bankCardType;
    }

    public void setBankCardType(String bankCardType) {
        this.bankCardType = bankCardType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
