/*
 * Presenter contract for deleting one account entry by its id.
 */
package com.talnerel.wallet.module_accout.week_list;

import com.talnerel.base.BasePresenter2;

public interface WeekAccountPresenter extends BasePresenter2 {


    void deleteAccount(int id);

}
