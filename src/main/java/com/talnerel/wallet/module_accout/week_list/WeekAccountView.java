/*
 * Callbacks that WeekAccountPresenterImpl uses for the loading dialog, messages and a completed
 * delete.
 */
package com.talnerel.wallet.module_accout.week_list;

import com.talnerel.base.BaseView;

public interface WeekAccountView extends BaseView<WeekAccountPresenter> {


    void onDeleteSuccess();

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);

}
