/*
 * Holds the request that binds a card for face pay, as a BaseParam subclass. Its first six fields
 * have the same names as those of SendFaceBindCardSmsParam. It adds smsCode, orderNo and
 * orderTime, and the last two are named like the fields of FaceBindCardSmsResult.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: binds a card for face pay.
 */
public class FaceBindCardParam extends BaseParam {
    public String merKey;
    public String bindCusNo;
    public String cardNo;
    /**
     * cvn2 and validDate are card data kept as plain Strings, with no format check or masking in
     * this class.
     */
    public String cvn2;
    public String validDate;
    public String phoneNo;
    public String smsCode;
    public String orderNo;
    public String orderTime;
    /**
     * flag is preset to bindFaceCard. The field initializer runs in the implicit constructor, so
     * every instance starts with this value until setFlag changes it.
     */
    public String flag = "bindFaceCard";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getBindCusNo() {
        return bindCusNo;
    }

    public void setBindCusNo(String bindCusNo) {
        this.bindCusNo = bindCusNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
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

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
