/*
 * One class serves both kinds of row in a date-grouped trade list. A header row uses date and
 * count, and a trade row uses the name, card, money, type, status and time fields. No field
 * records which kind a row is, so the code that builds or draws the list must tell them apart by
 * what it set. Every value, amount and count included, is a String, so any arithmetic needs
 * parsing first.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A row of a trade list grouped by date: a date header (date, count) or a trade.
 */
public class GroupListTitleItemTag implements Serializable {

    private String date;
    /**
     * Kept as text, so a header shows the count exactly as given, and no number conversion happens
     * here.
     */
    private String count;
    private String name;
    private String customerName;
    private String bankFlag;
    private String bankNo;
    private String money;
    private String tradeType;
    private String subTransType;
    private String orderNo;
    private String tradeStatus;
    private String tradeTime;
    private String isSign;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getBankFlag() {
        return bankFlag;
    }

    public void setBankFlag(String bankFlag) {
        this.bankFlag = bankFlag;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * This field has a getter only; the class gives no way to set it, so it is null unless the
     * object is filled by other means.
     */
    public String getSubTransType() {
        return subTransType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    /**
     * Also text, so any check against it must compare strings.
     */
    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }
}
