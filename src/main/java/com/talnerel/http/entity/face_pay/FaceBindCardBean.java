/*
 * Holds one card bound for face pay as a Serializable bean of Strings: identifiers, bank details
 * and a fee description, with no parsing, validation or masking of its own.
 */
package com.talnerel.http.entity.face_pay;

import java.io.Serializable;

/**
 * A card bound for face pay.
 */
public class FaceBindCardBean implements Serializable {
    /**
     * signNo shares its name with FacePayParam.signNo and GetFaceCardListParam.signNo. This bean
     * is the element type of GetFaceBindCardListResult.cardList.
     */
    private String signNo;
    private String payeeCusNo;
    private String bankCode;
    private String cardType;
    /**
     * cardSuffix and bankAccountNo are separate fields, and nothing here derives one from the
     * other, so each must be set on its own.
     */
    private String cardSuffix;
    private String feeDesc;
    private String bankAccountNo;
    private String openBankName;

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getPayeeCusNo() {
        return payeeCusNo;
    }

    public void setPayeeCusNo(String payeeCusNo) {
        this.payeeCusNo = payeeCusNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardSuffix() {
        return cardSuffix;
    }

    public void setCardSuffix(String cardSuffix) {
        this.cardSuffix = cardSuffix;
    }

    public String getFeeDesc() {
        return feeDesc;
    }

    public void setFeeDesc(String feeDesc) {
        this.feeDesc = feeDesc;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getOpenBankName() {
        return openBankName;
    }

    public void setOpenBankName(String openBankName) {
        this.openBankName = openBankName;
    }
}
