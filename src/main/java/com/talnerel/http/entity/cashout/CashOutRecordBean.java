/*
 * Holds one withdrawal as four strings: the request number, the amount, the status and the
 * creation time.
 */
package com.talnerel.http.entity.cashout;

import java.io.Serializable;

/**
 * A withdrawal.
 */
public class CashOutRecordBean implements Serializable {
    private String requestNo;
    private String amount;
    /**
     * status is free text; nothing here limits it to set values.
     */
    private String status;
    private String createTime;

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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
}
