/*
 * Request body for sending the bind-card SMS. On top of the session and flag fields of
 * RequestParam it carries the card, cardholder and issuing-bank details, with cvn2 and validDate
 * for credit cards. The fields are plain values with getters and setters; the flag is fixed at
 * construction, and BindCardReq extends this class with its parcel form.
 */
package com.talnerel.wallet.activity.add_bank_card.protocol;

import com.talnerel.http.core.api.RequestParam;

/**
 * 绑卡短信请求（bankCardHandle，flag：sendBindSms）：卡号、卡类型、持卡人、身份证号、预留手机号、
 * 开户行，信用卡另有安全码和有效期
 */
public class BindCardMsgReq extends RequestParam {
    private String bankName;
    private String bankCode;
    private String cardType;
    private String cardNo;
    private String cardholderName;
    private String identityNo;
    /**
     * Credit-card security code, paired with validDate.
     */
    private String cvn2;
    private String validDate;

    /**
     * The flag picks the bankCardHandle action, for example "sendBindSms".
     */
    public BindCardMsgReq(String flag) {
        setFlag(flag);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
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

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getCvn2() {
        return cvn2;
    }

    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
