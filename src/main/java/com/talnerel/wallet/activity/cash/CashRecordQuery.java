/*
 * Presenter contract for fetching one page of records by date range, offset, limit and status
 * string.
 */
package com.talnerel.wallet.activity.cash;

import com.talnerel.base.BasePresenter2;

public interface CashRecordQuery extends BasePresenter2 {
    /**
     * 查询提现记录列表
     */
    void queryRecords(String startDate, String endDate, String start, String limit,String statusType);
}
