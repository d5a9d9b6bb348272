/*
 * Holds one card reader collection row as sixteen strings, each with a getter and setter, covering
 * the order, amount, card, status, time, types, reader, fees, signature flag and insurance data.
 * Nothing is parsed or checked, so amounts stay text and any field may be null.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A card reader collection.
 */
public class SwipeCardTradeRecorderBean implements Serializable {
    private String orderNo;
    /**
     * The amount is text, so summing rows needs a parse; "100.00" is kept as "100.00".
     */
    private String amount;
    private String cardNo;
    private String status;
    private String transTime;
    private String transType;
    /**
     * The settlement type is named settleType here, while the older card trade bean uses
     * settle_type, so the two beans are not read the same way.
     */
    private String settleType;
    private String shortName;
    /**
     * The reader serial and the short name are plain strings with no link between them kept here.
     */
    private String posSn;
    /**
     * customerFee and deductAmount are separate strings; this class never computes one from the
     * other or from the amount.
     */
    private String customerFee;
    private String deductAmount;
    /**
     * isSign is a flag in text form, so callers compare it as a string rather than as a boolean.
     */
    private String isSign;
    /**
     * The insurance fields are independent strings set one by one; none is kept in step with the
     * others.
     */
    private String isInsured;
    private String insuranceStatus;
    private String insuranceAmount;
    private String claimsAmount;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPosSn() {
        return posSn;
    }

    public void setPosSn(String posSn) {
        this.posSn = posSn;
    }

    public String getCustomerFee() {
        return customerFee;
    }

    public void setCustomerFee(String customerFee) {
        this.customerFee = customerFee;
    }

    public String getDeductAmount() {
        return deductAmount;
    }

    public void setDeductAmount(String deductAmount) {
        this.deductAmount = deductAmount;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getIsInsured() {
        return isInsured;
    }

    public void setIsInsured(String isInsured) {
        this.isInsured = isInsured;
    }

    public String getInsuranceStatus() {
        return insuranceStatus;
    }

    public void setInsuranceStatus(String insuranceStatus) {
        this.insuranceStatus = insuranceStatus;
    }

    public String getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(String insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public String getClaimsAmount() {
        return claimsAmount;
    }

    public void setClaimsAmount(String claimsAmount) {
        this.claimsAmount = claimsAmount;
    }
}
