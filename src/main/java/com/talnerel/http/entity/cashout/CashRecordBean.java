/*
 * Holds one merged withdrawal record as a plain Serializable bean whose fields are all Strings.
 * Amounts and times are kept as text, and the bean does no parsing or arithmetic of its own.
 */
package com.talnerel.http.entity.cashout;

import java.io.Serializable;

/**
 * A merged withdrawal.
 */
public class CashRecordBean implements Serializable {
    /**
     * requestNo has the same name and type as the requestNo fields of CashRecordDetailsParam and
     * CashRecordDetailsBean.
     */
    private String requestNo;
    private String amountTxt;
    /**
     * settleAmount sits beside settleAmountTxt, and nothing here keeps the two consistent: a
     * setter call on one leaves the other unchanged.
     */
    private String settleAmount;
    private String settleAmountTxt;
    private String remitAmountTxt;
    private String mergeFee;
    /**
     * status is free text with no check on the value set, and an unset status reads as null.
     */
    private String status;
    private String createTime;
    private String updateTime;

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getAmountTxt() {
        return amountTxt;
    }

    public void setAmountTxt(String amountTxt) {
        this.amountTxt = amountTxt;
    }

    public String getSettleAmount() {
        return settleAmount;
    }

    public void setSettleAmount(String settleAmount) {
        this.settleAmount = settleAmount;
    }

    public String getSettleAmountTxt() {
        return settleAmountTxt;
    }

    public void setSettleAmountTxt(String settleAmountTxt) {
        this.settleAmountTxt = settleAmountTxt;
    }

    public String getRemitAmountTxt() {
        return remitAmountTxt;
    }

    public void setRemitAmountTxt(String remitAmountTxt) {
        this.remitAmountTxt = remitAmountTxt;
    }

    public String getMergeFee() {
        return mergeFee;
    }

    public void setMergeFee(String mergeFee) {
        this.mergeFee = mergeFee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
