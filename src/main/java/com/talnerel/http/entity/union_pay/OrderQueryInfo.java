/*
 * Holds the answer to a payment-state query as three strings. Any check of transRespCode is a
 * string comparison, and payAmount is never parsed, so it keeps whatever amount format arrives.
 */
package com.talnerel.http.entity.union_pay;

import java.io.Serializable;

/**
 * The state of a QR payment.
 */
public class OrderQueryInfo implements Serializable {
    private String transRespCode;
    private String respMsg;
    private String payAmount;

    public String getTransRespCode() {
        return transRespCode;
    }

    public void setTransRespCode(String transRespCode) {
        this.transRespCode = transRespCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
