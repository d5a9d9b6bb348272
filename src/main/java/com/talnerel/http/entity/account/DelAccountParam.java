/*
 * Parameters for deleting one bookkeeping entry: merKey, an int id, a start and end time, and flag
 * preset to deleteAccount.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: a deleted bookkeeping entry.
 */
public class DelAccountParam extends BaseParam {
    public String merKey;
    /**
     * id is a primitive int that is 0 when unset, unlike the String id of EditAccountParam and
     * GetAccountListParam.
     */
    public int id;
    /**
     * The times are Strings here but longs in the list query parameters, so values taken from
     * those need converting.
     */
    public String startCreateTime;
    public String endCreateTime;
    public String flag = "deleteAccount";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartCreateTime() {
        return startCreateTime;
    }

    public void setStartCreateTime(String startCreateTime) {
        this.startCreateTime = startCreateTime;
    }

    public String getEndCreateTime() {
        return endCreateTime;
    }

    public void setEndCreateTime(String endCreateTime) {
        this.endCreateTime = endCreateTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
