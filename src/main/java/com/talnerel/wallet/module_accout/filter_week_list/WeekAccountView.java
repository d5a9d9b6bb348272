/*
 * Callbacks the week presenter drives: showing the result, showing and hiding loading, and the
 * Context used to read stored user data.
 */
package com.talnerel.wallet.module_accout.filter_week_list;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.WeekAccountItem;

public interface WeekAccountView extends BaseView<WeekAccountPresenterContract> {
    void showWeekAccount(WeekAccountItem weekAccountItem);

    void showLoading(String msg);

    void hideLoading();

    Context getViewContext();
}
