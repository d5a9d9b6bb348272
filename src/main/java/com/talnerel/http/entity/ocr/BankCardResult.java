/*
 * Recognition answer for a bank card: it inherits code and msg from ResponseResult and adds the
 * card number, card type, bank name and two dates. Every value stays a string as received, so a
 * number with leading zeros keeps them, and the dates are not parsed or ordered.
 */
package com.talnerel.http.entity.ocr;

import java.io.Serializable;

/**
 * A bank card read from a picture.
 */
public class BankCardResult extends ResponseResult implements Serializable {
    private String bankCardNumber;
    private String bankCardType;
    private String bankName;
    private String startDate;
    private String endDate;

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
}
