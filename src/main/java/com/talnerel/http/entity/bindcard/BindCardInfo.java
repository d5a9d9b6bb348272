/*
 * Describes a bank card bound for quick pay with seven string fields. These are the card type,
 * bind number, card number, bank code, phone number, bank name and a quick-pay marker.
 */
package com.talnerel.http.entity.bindcard;

import java.io.Serializable;

/**
 * A bank card bound for quick pay.
 */
public class BindCardInfo implements Serializable {
    private String cardType;
    private String bindNo;
    /**
     * cardNo is stored as given; the class does no masking or formatting.
     */
    private String cardNo;
    private String bankCode;
    private String phoneNo;
    private String bankName;
    /**
     * isQuick is a string, not a boolean. Its getter is getIsQuick, and tests on it must compare
     * the text.
     */
    private String isQuick;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBindNo() {
        return bindNo;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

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

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIsQuick() {
        return isQuick;
    }

    public void setIsQuick(String isQuick) {
        this.isQuick = isQuick;
    }
}
