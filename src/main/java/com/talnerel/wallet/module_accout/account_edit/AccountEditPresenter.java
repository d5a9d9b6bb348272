/*
 * Operations the edit screen asks of its presenter: fetching categories for a spending type,
 * holding or resetting the chosen category, and adding or updating an entry from string form
 * values.
 */
package com.talnerel.wallet.module_accout.account_edit;

import com.talnerel.base.BasePresenter2;
import com.talnerel.http.entity.account.MccType;

public interface AccountEditPresenter extends BasePresenter2 {

    void fetchCategories(boolean showDialog, String type);
    void setCategory(MccType category);
    void addAccount(String amount, String type, String address, String remark, String time);
    void updateAccount(String id, String amount, String type, String address, String remark, String time);
    void resetCategory();

}
