/*
 * Parameters for one page of bookkeeping entries: merKey, long start and end times, current page
 * and size as ints, and flag preset to getAccountListByPage.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: one page of bookkeeping entries.
 */
public class GetAccountListByPageParam extends BaseParam {
    public String merKey;
    /**
     * Both times are primitive longs, so an unset bound is 0 rather than absent.
     */
    public long startCreateTime;
    public long endCreateTime;
    /**
     * current and size are 0 when unset, and nothing here checks that they are positive.
     */
    public int current;
    public int size;
    public String flag = "getAccountListByPage";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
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

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
