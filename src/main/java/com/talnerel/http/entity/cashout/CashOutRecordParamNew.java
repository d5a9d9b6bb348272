/*
 * Holds the query for a page of merged withdrawal records as a RequestParam subclass; every
 * criterion is a String that callers set through the setters, and any left unset stays null.
 */
package com.talnerel.http.entity.cashout;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/withdrawal/queryMergeList.
 */
public class CashOutRecordParamNew extends RequestParam {
    private String status;
    private String startDate;
    private String endDate;
    /**
     * start and limit are Strings, so any paging arithmetic is done by the caller before the
     * values are set.
     */
    private String start;
    private String limit;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
