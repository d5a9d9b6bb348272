/*
 * Receipt request parameters keyed by orderNo, with flag preset to refreshInfo by either
 * constructor.
 */
package com.talnerel.http.entity;

/**
 * refreshInfoHandle: the receipt of an order.
 */
public class ReceiptParam extends BaseParam {
    public String orderNo;
    /**
     * The preset holds for both constructors because field initialisers run before their bodies;
     * setFlag can still overwrite it.
     */
    public String flag = "refreshInfo";

    public ReceiptParam() {
    }

    public ReceiptParam(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
