/*
 * Serializable order reply with orderNo and codeUrl as plain Strings passed through accessors
 * without checks; codeUrl is not parsed or validated here.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * A unified collection order.
 */
public class UnionPayYsfBean implements Serializable {
    private String orderNo;
    private String codeUrl;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

    public void setCodeUrl(String codeUrl) {
        this.codeUrl = codeUrl;
    }
}
