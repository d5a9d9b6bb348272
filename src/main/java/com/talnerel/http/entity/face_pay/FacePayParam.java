/*
 * Holds the request for a face payment, as a BaseParam subclass whose public fields each have a
 * getter and setter. It names the merchant key, amount, face, payer, signed card, order, settle
 * type and location, all as Strings. GetFaceCardListParam declares the same fields and differs
 * only in its preset flag.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: a face payment.
 */
public class FacePayParam extends BaseParam {
    public String merKey;
    /**
     * payAmount is text, so the caller fixes its format; no rounding or range check happens here.
     */
    public String payAmount;
    public String payFace;
    public String payerCusNo;
    /**
     * signNo shares its name with FaceBindCardBean.signNo.
     */
    public String signNo;
    public String orderNo;
    public String orderTime;
    public String settleType;
    /**
     * latitude and longitude are Strings, so the caller formats the coordinates, and an unset
     * value stays null rather than zero.
     */
    public String latitude;
    public String longitude;
    public String cityCode;
    /**
     * Every new instance has flag preset to facePay.
     */
    public String flag = "facePay";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayFace() {
        return payFace;
    }

    public void setPayFace(String payFace) {
        this.payFace = payFace;
    }

    public String getPayerCusNo() {
        return payerCusNo;
    }

    public void setPayerCusNo(String payerCusNo) {
        this.payerCusNo = payerCusNo;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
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

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
