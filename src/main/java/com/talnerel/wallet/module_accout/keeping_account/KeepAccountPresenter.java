/*
 * Declares what the keeping-account screen asks of its presenter: this month's entries, category
 * lists, saving an entry and clearing the chosen category.
 */
package com.talnerel.wallet.module_accout.keeping_account;

import com.talnerel.base.BasePresenter2;

interface KeepAccountPresenter extends BasePresenter2{
    /**
     * 加载当月的账单列表
     */
    void loadMonthAccounts();

    /**
     * 获取消费类型
     */
    void loadMccTypes(boolean isRetry,String spendingType);

    /**
     * 保存账单
     */
    void saveAccount(String amount,String spendingType,String address,String note,String time);

    /**
     * 清理选中的账单类型
     */
    void clearSelectedMccType();
}
