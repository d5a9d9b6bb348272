/*
 * Callbacks that MonthAccountPresenterImpl uses to drive the screen: loading dialog control and
 * delivery of the fetched month, which may be null.
 */
package com.talnerel.wallet.module_accout.month_list;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.MonthAccountItem;

public interface MonthAccountView extends BaseView<MonthAccountPresenter> {

    void showMonthAccount(MonthAccountItem monthAccount);

    void showLoading(String msg);

    void hideLoading();

}
