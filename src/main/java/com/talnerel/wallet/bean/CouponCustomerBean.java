/*
 * Serializable holder for one coupon customer entry: the customer's name and numbers, lmNo, a
 * purchase count and the recommending customer number. All values are strings set and read through
 * plain accessors, so a count must be parsed before any arithmetic.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The element type of CouponCustomerListBean's list.
 */
public class CouponCustomerBean implements Serializable {
    private String customerName;
    private String bankCustomerNo;
    private String lmNo;
    private String buyCount;//购买
    private String recommendCusNo;//推荐客户编号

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
}
