/*
 * Parameters for the entries of a period: merKey, a String id, long start and end times, and flag
 * preset to getAccountList.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: the bookkeeping entries of a period.
 */
public class GetAccountListParam extends BaseParam {
    public String merKey;
    /**
     * id is a String here while AccountItem keeps its id as an int, so reusing an entry's id needs
     * conversion; when unset it stays null.
     */
    public String id;
    /**
     * Both bounds are 0 when unset.
     */
    public long startCreateTime;
    public long endCreateTime;
    public String flag = "getAccountList";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartCreateTime() {
        return startCreateTime;
    }

    public void setStartCreateTime(long startCreateTime) {
        this.startCreateTime = startCreateTime;
    }

    public long getEndCreateTime() {
        return endCreateTime;
    }

    public void setEndCreateTime(long endCreateTime) {
        this.endCreateTime = endCreateTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
