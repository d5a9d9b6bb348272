/*
 * Holds one quick pay row as fifteen strings, each with a getter and setter, mixing underscored
 * and camel-case names that the accessors keep as written. Nothing is parsed or checked, so
 * amounts, fees and times stay text and any field may be null.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A quick pay collection.
 */
public class QuickRecordBean implements Serializable {
    /**
     * pay_order_no and externalid are both identifiers kept side by side; neither is derived from
     * the other here.
     */
    private String pay_order_no;
    /**
     * The amount lives in amountString rather than in an amount field as in the other record
     * beans, so code shared with them must call getAmountString.
     */
    private String amountString;
    private String cardNo;
    private String bankcode;
    private String status;
    /**
     * The creation time is text; sorting rows by it only works if every row uses one sortable
     * format.
     */
    private String create_time;
    /**
     * The fee is its own string; this class never subtracts it from the amount.
     */
    private String customerfee;
    private String externalid;
    /**
     * Service, settlement and transaction types are free strings with no enforced set of values.
     */
    private String service_type;
    private String settle_type;
    private String tran_type;
    /**
     * The insurance fields are independent strings; none is kept in step with the others.
     */
    private String isInsured;
    private String insuranceStatus;
    private String insuranceAmount;
    private String claimsAmount;

    public String getPay_order_no() {
        return pay_order_no;
    }

    public void setPay_order_no(String pay_order_no) {
        this.pay_order_no = pay_order_no;
    }

    public String getAmountString() {
        return amountString;
    }

    public void setAmountString(String amountString) {
        this.amountString = amountString;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankcode() {
        return bankcode;
    }

    public void setBankcode(String bankcode) {
        this.bankcode = bankcode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCustomerfee() {
        return customerfee;
    }

    public void setCustomerfee(String customerfee) {
        this.customerfee = customerfee;
    }

    public String getExternalid() {
        return externalid;
    }

    public void setExternalid(String externalid) {
        this.externalid = externalid;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getSettle_type() {
        return settle_type;
    }

    public void setSettle_type(String settle_type) {
        this.settle_type = settle_type;
    }

    public String getTran_type() {
        return tran_type;
    }

    public void setTran_type(String tran_type) {
        this.tran_type = tran_type;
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
