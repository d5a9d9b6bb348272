/*
 * Serializable data holder for one recommendable merchant row: seven text fields and one boolean,
 * each reached through a plain getter and setter pair with no checks or conversion, so whatever
 * value is set comes back unchanged.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * A merchant a coupon can be recommended to.
 */
public class CouponCustomerBean implements Serializable {
    private String bankCustomerNo;
    private String customerName;
    private String lmNo;
    private String recommendCusNo;
    /**
     * facePrice and buyCount are held as String, not numbers, so nothing is parsed here; any
     * arithmetic must parse them first and cope with null or non-numeric text.
     */
    private String facePrice;
    private String recommendFacePriceType;
    private String buyCount;
    /**
     * charge is a primitive boolean, so it is false when never set, while every String field here
     * is null when never set.
     */
    private boolean charge;

    public String getBankCustomerNo() {
        return bankCustomerNo;
    }

    public void setBankCustomerNo(String bankCustomerNo) {
        this.bankCustomerNo = bankCustomerNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLmNo() {
        return lmNo;
    }

    public void setLmNo(String lmNo) {
        this.lmNo = lmNo;
    }

    public String getRecommendCusNo() {
        return recommendCusNo;
    }

    public void setRecommendCusNo(String recommendCusNo) {
        this.recommendCusNo = recommendCusNo;
    }

    public String getFacePrice() {
        return facePrice;
    }

    public void setFacePrice(String facePrice) {
        this.facePrice = facePrice;
    }

    public String getRecommendFacePriceType() {
        return recommendFacePriceType;
    }

    public void setRecommendFacePriceType(String recommendFacePriceType) {
        this.recommendFacePriceType = recommendFacePriceType;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public boolean isCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }
}
