/*
 * Holds the fields of a quick-pay request as strings. The caller fills them from the SMS step's
 * answer and from the page, and QuickPayDataLoader sets bindNo and turns the object into the
 * request body.
 */
package com.talnerel.wallet.quickpay.quickpay.protocol;

import com.talnerel.http.core.api.RequestParam;

/**
 * 快捷支付请求（bankCardHandle，flag：toQuickPay）：短信下发的订单、短信验证码、到账方式、保险与位置信息
 */
public class QuickPayReq extends RequestParam {
    /**
     * Overwritten by QuickPayDataLoader.requestQuickPay with its bindNo argument, so any value the
     * caller set beforehand is replaced.
     */
    private String bindNo;
    /**
     * Amounts and fees are strings and are sent as given; this class does no formatting or range
     * check.
     */
    private String payAmount;
    /**
     * Together with orderTime, taken from the answer to the SMS request, so the payment refers to
     * that order.
     */
    private String orderNo;
    private String orderTime;
    private String cvn2;
    private String validDate;
    private String settleType;
    private String insurFee;
    private String claimsAmount;
    private String insuranceCompanyName;
    /**
     * The location fields are filled by the caller and sent unchanged with the payment.
     */
    private String longitude;
    private String latitude;
    private String cityCode;

    /**
     * Stores the caller's flag, such as toQuickPay, through the inherited setFlag; there is no
     * other constructor, so every request is built with its flag.
     */
    public QuickPayReq(String flag) {
        setFlag(flag);
    }

    public String getBindNo() {
        return bindNo;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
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

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getInsurFee() {
        return insurFee;
    }

    public void setInsurFee(String insurFee) {
        this.insurFee = insurFee;
    }

    public String getClaimsAmount() {
        return claimsAmount;
    }

    public void setClaimsAmount(String claimsAmount) {
        this.claimsAmount = claimsAmount;
    }

    public String getInsuranceCompanyName() {
        return insuranceCompanyName;
    }

    public void setInsuranceCompanyName(String insuranceCompanyName) {
        this.insuranceCompanyName = insuranceCompanyName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
