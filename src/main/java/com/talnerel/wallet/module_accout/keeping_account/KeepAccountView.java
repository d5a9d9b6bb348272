/*
 * Lists the callbacks KeepAccountPresenterImpl uses to update the screen (month summary, category
 * list, chosen category, save completion) plus the loading and toast messages it shows around each
 * request.
 */
package com.talnerel.wallet.module_accout.keeping_account;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.http.entity.account.MonthAccountItem;

import java.util.List;

interface KeepAccountView extends BaseView<KeepAccountPresenter> {
    /**
     * 显示当月的账单
     */
    void showMonthAccount(MonthAccountItem monthAccountItem);

    /**
     * 显示账单列表类型
     */
    void showMccTypes(List<MccType> mccTypes);

    /**
     * 显示选中的账单类型
     */
    void showSelectedMccType(MccType mccType);

    /**
     * 账单已经保存
     */
    void onAccountSaved();

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);
}
