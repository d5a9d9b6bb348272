/*
 * Holds one order inside a merged withdrawal as three Strings: a request number, an amount as text
 * and a creation time, each null until set.
 */
package com.talnerel.http.entity.cashout;

import java.io.Serializable;

/**
 * An order of a merged withdrawal.
 */
public class CashRecordDetailsBean implements Serializable {
    /**
     * Nothing here links an order to its merged record except the requestNo value.
     */
    private String requestNo;
    private String amountTxt;
    private String createTime;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
