/*
 * Holds the query for the orders of one merged withdrawal as a RequestParam subclass, carrying
 * requestNo and createDate alongside start and limit, all Strings left null until set.
 */
package com.talnerel.http.entity.cashout;

import com.talnerel.http.core.api.RequestParam;

/**
 * walletApp/withdrawal/queryMergedOrderList.
 */
public class CashRecordDetailsParam extends RequestParam {
    private String requestNo;
    private String createDate;
    /**
     * start and limit have the same names and String type as in CashOutRecordParamNew, so both
     * queries take paging values the same way.
     */
    private String start;
    private String limit;

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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
