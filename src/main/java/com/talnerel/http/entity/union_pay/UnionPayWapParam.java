/*
 * Holds six private strings for a wallet payment, reached only through their accessors. Unlike the
 * BaseParam subclasses here, it only implements Serializable and carries username and loginKey
 * itself.
 */
package com.talnerel.http.entity.union_pay;

import java.io.Serializable;

/**
 * A UnionPay wallet payment.
 */
public class UnionPayWapParam implements Serializable {
    private String username;
    private String loginKey;
    private String customerNo;
    /**
     * amount is never parsed, so its format and sign are whatever the caller sets.
     */
    private String amount;
    private String channelCode;
    private String comment;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
