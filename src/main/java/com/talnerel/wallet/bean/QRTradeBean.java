/*
 * Holds one QR collection row as thirteen strings, each with a getter and setter, covering the
 * order, amount, card, status, time, types, a description and insurance data. Values are kept as
 * given, with no parsing or checks.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A UnionPay QR collection.
 */
public class QRTradeBean implements Serializable {
    private String orderNo;
    /**
     * The amount is text, so sorting or summing needs a parse first; "100.00" stays exactly
     * "100.00".
     */
    private String amount;
    private String cardNo;
    private String status;
    private String transTime;
    /**
     * The sub transaction type is a free string; this class enforces no allowed set.
     */
    private String subTransType;
    /**
     * settleType and settle_type are two separate fields with separate accessors. Setting one
     * leaves the other unchanged, so a reader must use the one its data fills.
     */
    private String settleType;
    private String settle_type;
    private String description;
    /**
     * The four insurance fields are independent strings; nothing ties the amounts to the flag or
     * the status, so a claims amount may be present while isInsured is unset.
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

    public String getSubTransType() {
        return subTransType;
    }

    public void setSubTransType(String subTransType) {
        this.subTransType = subTransType;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public void setSettle_type(String settle_type) {
        this.settle_type = settle_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
