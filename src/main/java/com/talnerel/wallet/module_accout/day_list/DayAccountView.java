/*
 * Callbacks the presenter uses to hand the screen a parsed day summary, toggle loading and show
 * messages.
 */
package com.talnerel.wallet.module_accout.day_list;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.DayAccountSumItem;

public interface DayAccountView extends BaseView<DayAccountPresenter> {

    void showSummary(DayAccountSumItem summaryItem);

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);
}
