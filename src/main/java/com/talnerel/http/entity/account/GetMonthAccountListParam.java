/*
 * Builds a request for one month of bookkeeping. It carries the merchant key and the month, and a
 * flag that is preset to "getMonthAccountList". The fields are public and also have getters and
 * setters, so both paths read and write the same value.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: a month of bookkeeping.
 */
public class GetMonthAccountListParam extends BaseParam {
    public String merKey;
    public String yearMonth;
    /**
     * The flag is set at construction, so a caller only needs to fill merKey and yearMonth;
     * calling setFlag replaces it for this object.
     */
    public String flag = "getMonthAccountList";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
