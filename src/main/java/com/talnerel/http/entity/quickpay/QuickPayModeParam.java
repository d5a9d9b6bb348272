/*
 * Request parameters adding a bindNo, a payAmount and a settleType to RequestParam. Unlike the
 * BaseParam classes its fields are private and reachable only through accessors; payAmount is a
 * string, so its format is never checked here.
 */
package com.talnerel.http.entity.quickpay;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/quickPay/getQuickPayMode.
 */
public class QuickPayModeParam extends RequestParam {
    private String bindNo;
    private String payAmount;
    private String settleType;

    public String getBindNo() {
        return bindNo;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }
}
