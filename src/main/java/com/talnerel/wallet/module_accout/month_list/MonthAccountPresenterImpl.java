/*
 * Fetches one month's account summary over HTTP and passes it to a MonthAccountView.
 * loadMonthAccounts shows a loading dialog and fills the request with the stored user credentials
 * and the given month. The observer hides the dialog on both success and error. A successful
 * result, even a null one, goes straight to showMonthAccount; on error the view is not updated, so
 * whatever it showed stays.
 */
package com.talnerel.wallet.module_accout.month_list;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.account.GetMonthAccountListParam;
import com.talnerel.http.entity.account.MonthAccountItem;

import io.reactivex.disposables.Disposable;

public class MonthAccountPresenterImpl extends BasePresenterImpl implements MonthAccountPresenter {

    MonthAccountView view;

    public MonthAccountPresenterImpl(MonthAccountView view) {
        this.view = view;
    }

    @Override
    public void loadMonthAccounts(String currentMonth) {
        view.showLoading("正在获取");
        GetMonthAccountListParam getMonthAccountListParam = new GetMonthAccountListParam();
        getMonthAccountListParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        getMonthAccountListParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        getMonthAccountListParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        getMonthAccountListParam.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        getMonthAccountListParam.setYearMonth(currentMonth);
        HttpApiManager.getInstance().getMonthAccountList(getMonthAccountListParam, new BaseCallbackObserver<MonthAccountItem>(BaseApp.getAppContext()) {
            @Override
            public void onNext(MonthAccountItem monthAccountItem) {
                view.hideLoading();
                view.showMonthAccount(monthAccountItem);
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs the base observer's error handling before the dialog is
                // closed.
                super.onError(e);
                view.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Passes the subscription to addDisposable, inherited from BasePresenterImpl,
                // instead of using the base observer's onSubscribe.
                addDisposable(d);
            }
        });
    }

    @Override
    public void start() {

    }
}
