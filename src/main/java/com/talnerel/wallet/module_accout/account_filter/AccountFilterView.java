/*
 * Lets the presenter show a page, reload the list, read a Context for credentials, and show
 * loading or toast messages.
 */
package com.talnerel.wallet.module_accout.account_filter;

import android.content.Context;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.account.PageAccountData;

public interface AccountFilterView extends BaseView<AccountFilterPresenter> {

    void showAccountPage(PageAccountData pageData);

    void refreshList();

    Context getContext();

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);
}
