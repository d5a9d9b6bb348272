/*
 * Loads one page of records for a date range, and deletes records by id.
 */
package com.talnerel.wallet.module_accout.account_filter;

import com.talnerel.base.BasePresenter2;

public interface AccountFilterPresenter extends BasePresenter2 {

    void loadAccountPage(String startDate, String endDate, int pageNumber);

    void deleteAccount(int actionId);
}
