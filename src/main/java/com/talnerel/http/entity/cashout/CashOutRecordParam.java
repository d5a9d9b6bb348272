/*
 * Builds a request for withdrawal orders, filtered by status and creation time and split into
 * pages. It extends RequestParam rather than BaseParam. Its fields are private, so they can be
 * reached only through the accessors.
 */
package com.talnerel.http.entity.cashout;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/withdrawal/findWithdrawalOrder.
 */
public class CashOutRecordParam extends RequestParam {
    private String status;
    /**
     * The start and end times are independent strings; nothing checks that start comes before end.
     */
    private String createTimeStart;
    private String createTimeEnd;
    /**
     * The page number and page size are strings, so no range or zero check is done here. A caller
     * asking for the second page of 20 sets "2" and "20".
     */
    private String pagingPage;
    private String pagingNumberPer;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTimeStart() {
        return createTimeStart;
    }

    public void setCreateTimeStart(String createTimeStart) {
        this.createTimeStart = createTimeStart;
    }

    public String getCreateTimeEnd() {
        return createTimeEnd;
    }

    public void setCreateTimeEnd(String createTimeEnd) {
        this.createTimeEnd = createTimeEnd;
    }

    public String getPagingPage() {
        return pagingPage;
    }

    public void setPagingPage(String pagingPage) {
        this.pagingPage = pagingPage;
    }

    public String getPagingNumberPer() {
        return pagingNumberPer;
    }

    public void setPagingNumberPer(String pagingNumberPer) {
        this.pagingNumberPer = pagingNumberPer;
    }
}
