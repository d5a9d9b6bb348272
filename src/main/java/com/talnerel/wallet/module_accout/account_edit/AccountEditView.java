/*
 * Callbacks the presenter uses to drive the edit screen: showing a category or a list of them,
 * reporting add or update success, toggling loading and showing messages.
 */
package com.talnerel.wallet.module_accout.account_edit;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.MccType;

import java.util.List;

public interface AccountEditView extends BaseView<AccountEditPresenter>{

    void showCategory(MccType dict);
    void showCategoryList(List<MccType> categories);
    void onAddSuccess();
    void onUpdateSuccess();

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);
}
