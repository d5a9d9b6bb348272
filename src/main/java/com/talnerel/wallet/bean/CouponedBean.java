/*
 * Holds one entry of a coupon usage group: the customer's name and numbers, the recommending
 * customer number, and the purchase and used counts, all stored as strings. Unlike the coupon
 * customer bean it does not implement Serializable. Its customerNo value is set through the method
 * named setgetCustomerNo.
 */
package com.talnerel.wallet.bean;

/**
 * 优惠券使用群bean
 */

public class CouponedBean {
    private String customerName;
    private String bankCustomerNo;
    private String recommendCusNo;//推荐客户编号
    private String buyCount;
    private String usedCount;//使用推荐客户数
    private String customerNo;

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

    public String getCustomerNo() {
        return customerNo;
    }

    /**
     * The only setter for customerNo; code that assigns this field must call it by this name.
     */
    public void setgetCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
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
}
