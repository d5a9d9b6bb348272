/*
 * Carries status and flag on top of BaseParam. Unlike the other params here that carry a flag,
 * this flag has no preset and stays null until set.
 */
package com.talnerel.http.entity.union_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * promotionHandle: the UnionPay binding.
 */
public class UnionPayRelationParam extends BaseParam {
    public String status;
    public String flag;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
