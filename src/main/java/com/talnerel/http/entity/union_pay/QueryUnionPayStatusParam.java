/*
 * Holds a transaction query by customer, date and order number. Unlike the BaseParam subclasses
 * here, it only implements Serializable and carries username and loginKey itself. Its fields are
 * private and reached only through the accessors.
 */
package com.talnerel.http.entity.union_pay;

import java.io.Serializable;

/**
 * paymentControlHandle/transQuery.
 */
public class QueryUnionPayStatusParam implements Serializable {
    private String username;
    private String loginKey;
    private String customerNo;
    /**
     * transDate is a plain string, and its date format is not checked here.
     */
    private String transDate;
    private String orderNo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
