/*
 * Plain data holder for one saved coupon-recommendation row, with a nullable Long id, eight String
 * values and a charge flag, and no logic beyond two constructors, getters and setters. DaoSession
 * registers this class with CouponDao, which reads and writes these objects.
 */
package com.talnerel.wallet.db;

/**
 * 本地保存的优惠券推荐客户，按商户号分开；同一商户下每个银行客户号一行。
 */
public class CouponEntity {

    /**
     * Boxed, so it can be null; a primitive long would default to 0 instead.
     */
    private Long id;
    private String customerNo;
    private String customerName;
    private String bankCustomerNo;
    private String lmNo;
    /**
     * Kept as text even though it reads as a count; nothing here parses or checks it, so any
     * string is stored as given.
     */
    private String buyCount;
    private String recommendCusNo;
    private String recommendFacePriceType;
    /**
     * Also text: an amount such as "50" is stored and returned exactly as given, with no parsing
     * or rounding in this class.
     */
    private String facePrice;
    /**
     * Primitive, so it is false in a fresh object and can never be null.
     */
    private boolean charge;

    /**
     * Leaves every reference field null and charge false.
     */
    public CouponEntity() {
    }

    /**
     * Arguments follow the field declaration order; swapping two adjacent String arguments still
     * compiles, so callers must keep that order themselves.
     */
    public CouponEntity(Long id, String customerNo, String customerName, String bankCustomerNo, String lmNo,
                        String buyCount, String recommendCusNo, String recommendFacePriceType, String facePrice,
                        boolean charge) {
        this.id = id;
        this.customerNo = customerNo;
        this.customerName = customerName;
        this.bankCustomerNo = bankCustomerNo;
        this.lmNo = lmNo;
        this.buyCount = buyCount;
        this.recommendCusNo = recommendCusNo;
        this.recommendFacePriceType = recommendFacePriceType;
        this.facePrice = facePrice;
        this.charge = charge;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getBankCustomerNo() {
        return bankCustomerNo;
    }

    public void setBankCustomerNo(String bankCustomerNo) {
        this.bankCustomerNo = bankCustomerNo;
    }

    public String getLmNo() {
        return lmNo;
    }

    public void setLmNo(String lmNo) {
        this.lmNo = lmNo;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(String buyCount) {
        this.buyCount = buyCount;
    }

    public String getRecommendCusNo() {
        return recommendCusNo;
    }

    public void setRecommendCusNo(String recommendCusNo) {
        this.recommendCusNo = recommendCusNo;
    }

    public String getRecommendFacePriceType() {
        return recommendFacePriceType;
    }

    public void setRecommendFacePriceType(String recommendFacePriceType) {
        this.recommendFacePriceType = recommendFacePriceType;
    }

    public String getFacePrice() {
        return facePrice;
    }

    public void setFacePrice(String facePrice) {
        this.facePrice = facePrice;
    }

    /**
     * Uses the get prefix for a boolean, the same form CustomerDataDao calls for CustomerData's
     * flags.
     */
    public boolean getCharge() {
        return charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }
}
