/*
 * Serializable data holder for a merchant's status snapshot: fourteen String fields, each with a
 * plain getter and setter that store and return the value as given, with no validation, defaults
 * or derived values.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * A merchant's level, authentication state and opened services.
 */
public class CustomerStatusBean implements Serializable {
    private String customerTypeLevel;
    private String picStatus;
    private String picStatusMsg;
    private String auditDesc;
    /**
     * dailyLimit and daySuccessAmount are Strings, so comparing the day's amount against the limit
     * needs both parsed first; an unset field is null, not zero.
     */
    private String dailyLimit;
    private String daySuccessAmount;
    private String settleCard4ys;
    private String partnerNo;
    /**
     * facePay, quick and wxb2c are kept as raw Strings rather than booleans, so how a value maps
     * to on or off is decided by the code that reads them.
     */
    private String facePay;
    private String quick;
    private String wxb2c;
    /**
     * isOpenNFC and virPosSn also appear, with the same String types, on SwipeCardPreData; neither
     * type refers to the other, so moving values between them is done field by field.
     */
    private String isOpenNFC;
    private String virPosSn;
    private String rejectPhoneTypes;

    public String getCustomerTypeLevel() {
        return customerTypeLevel;
    }

    public void setCustomerTypeLevel(String customerTypeLevel) {
        this.customerTypeLevel = customerTypeLevel;
    }

    public String getPicStatus() {
        return picStatus;
    }

    public void setPicStatus(String picStatus) {
        this.picStatus = picStatus;
    }

    public String getPicStatusMsg() {
        return picStatusMsg;
    }

    public void setPicStatusMsg(String picStatusMsg) {
        this.picStatusMsg = picStatusMsg;
    }

    public String getAuditDesc() {
        return auditDesc;
    }

    public void setAuditDesc(String auditDesc) {
        this.auditDesc = auditDesc;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public String getDaySuccessAmount() {
        return daySuccessAmount;
    }

    public void setDaySuccessAmount(String daySuccessAmount) {
        this.daySuccessAmount = daySuccessAmount;
    }

    public String getSettleCard4ys() {
        return settleCard4ys;
    }

    public void setSettleCard4ys(String settleCard4ys) {
        this.settleCard4ys = settleCard4ys;
    }

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }

    public String getFacePay() {
        return facePay;
    }

    public void setFacePay(String facePay) {
        this.facePay = facePay;
    }

    public String getQuick() {
        return quick;
    }

    public void setQuick(String quick) {
        this.quick = quick;
    }

    public String getWxb2c() {
        return wxb2c;
    }

    public void setWxb2c(String wxb2c) {
        this.wxb2c = wxb2c;
    }

    /**
     * Under JavaBeans naming this getter and setter expose a property called isOpenNFC, not
     * openNFC; renaming the methods changes that property name.
     */
    public String getIsOpenNFC() {
        return isOpenNFC;
    }

    public void setIsOpenNFC(String isOpenNFC) {
        this.isOpenNFC = isOpenNFC;
    }

    public String getVirPosSn() {
        return virPosSn;
    }

    public void setVirPosSn(String virPosSn) {
        this.virPosSn = virPosSn;
    }

    public String getRejectPhoneTypes() {
        return rejectPhoneTypes;
    }

    public void setRejectPhoneTypes(String rejectPhoneTypes) {
        this.rejectPhoneTypes = rejectPhoneTypes;
    }
}
