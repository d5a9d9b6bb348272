/*
 * Carries merKey and payAmount on top of BaseParam, with flag preset to "getUnionPayOrder" on each
 * new instance. payAmount is a string, so the amount keeps whatever text form the caller gives.
 */
package com.talnerel.http.entity.union_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * paymentControlHandle: a unified collection order.
 */
public class UnionPayOrderParam extends BaseParam {
    public String merKey;
    public String payAmount;
    public String flag = "getUnionPayOrder";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
