/*
 * Operations the day list screen asks of its presenter: loading a day, deleting an entry and
 * remembering the day to reload.
 */
package com.talnerel.wallet.module_accout.day_list;

import com.talnerel.base.BasePresenter2;

public interface DayAccountPresenter extends BasePresenter2 {

    void loadDayAccounts(String date);

    void deleteAccount(int accountId);

    void setDate(String date);
}
