/*
 * Holds the order number and order time returned for a card binding SMS. Both are Strings that
 * stay null when absent, and FaceBindCardParam has fields of the same names.
 */
package com.talnerel.http.entity.face_pay;

import java.io.Serializable;

/**
 * The order of a face pay card binding SMS.
 */
public class FaceBindCardSmsResult implements Serializable {
    private String orderNo;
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
