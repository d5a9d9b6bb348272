/*
 * Holds the two strings a created order returns, the order number and the payment address. Both
 * stay null until set.
 */
package com.talnerel.http.entity.vip;

import java.io.Serializable;

/**
 * The order of a membership.
 */
public class VipOrderResultBean implements Serializable {
    private String orderNo;
    private String payUrl;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
