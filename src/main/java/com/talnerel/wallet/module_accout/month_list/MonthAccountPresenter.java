/*
 * Presenter contract for fetching one month of accounts by a year-month key.
 */
package com.talnerel.wallet.module_accout.month_list;

import com.talnerel.base.BasePresenter2;

public interface MonthAccountPresenter extends BasePresenter2 {


    void loadMonthAccounts(String currentMonth);


}
