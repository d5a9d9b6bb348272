package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * The UnionPay binding state of a merchant.
 */
public class UnionPayRelationBean implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
