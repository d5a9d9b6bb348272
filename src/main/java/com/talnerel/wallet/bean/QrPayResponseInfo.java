/*
 * Holds two strings for one QR collection: the URL the code is drawn from and the order number it
 * belongs to.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The QR code of a UnionPay collection.
 */
public class QrPayResponseInfo implements Serializable {
    /**
     * Drawing the image from this URL is left to the caller.
     */
    private String codeUrl;
    private String orderNo;

    public String getCodeUrl() {
        return codeUrl;
    }

    public void setCodeUrl(String codeUrl) {
        this.codeUrl = codeUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
