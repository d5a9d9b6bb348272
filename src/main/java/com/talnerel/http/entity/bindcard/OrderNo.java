/*
 * Holds the order number and order time of a card binding, both as strings.
 */
package com.talnerel.http.entity.bindcard;

import java.io.Serializable;

/**
 * The order of a card binding.
 */
public class OrderNo implements Serializable {
    private String orderNo;
    /**
     * orderTime is text; nothing here parses it into a date.
     */
    private String orderTime;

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
}
