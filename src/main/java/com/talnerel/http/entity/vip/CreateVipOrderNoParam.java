/*
 * Adds pckCode, ruleId and saleMethod to BaseParam. ComBoBean carries the same three fields, so a
 * chosen package's values can be copied straight across.
 */
package com.talnerel.http.entity.vip;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/customer/comBoCreateOrder.
 */
public class CreateVipOrderNoParam extends BaseParam {
    public String pckCode;
    public String ruleId;
    public String saleMethod;

    public String getPckCode() {
        return pckCode;
    }

    public void setPckCode(String pckCode) {
        this.pckCode = pckCode;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getSaleMethod() {
        return saleMethod;
    }

    public void setSaleMethod(String saleMethod) {
        this.saleMethod = saleMethod;
    }
}
