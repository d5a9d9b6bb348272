package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: the bookkeeping of a period, by week.
 */
public class GetAccountListByTime extends BaseParam {
    public String merKey;
    public String startCreateTime;
    public String endCreateTime;
    public String flag = "getWeekAccountList";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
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
