/*
 * Parameters for a period's bookkeeping grouped by week: merKey, long start and end times, and
 * flag preset to getWeekAccountList.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: the bookkeeping of a period, by week.
 */
public class GetAccountListByTime extends BaseParam {
    public String merKey;
    /**
     * The times are longs, matching AccountItem.createTime; an unset bound stays 0, and no check
     * here keeps the start before the end.
     */
    public long startCreateTime;
    public long endCreateTime;
    public String flag = "getWeekAccountList";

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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
