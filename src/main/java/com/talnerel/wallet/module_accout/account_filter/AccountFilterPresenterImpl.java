/*
 * Turns the filter screen's requests into HTTP calls and sends the results back through
 * AccountFilterView. loadAccountPage converts the yyyy-MM-dd range into epoch millis, moves the
 * end to the following day, and asks for pages of 10. deleteAccount sends the record id and, when
 * the reply code counts as success, has the view reload from page 1. Each subscription is
 * registered with the base presenter, and destroy drops the view reference.
 */
package com.talnerel.wallet.module_accout.account_filter;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.DelAccountParam;
import com.talnerel.http.entity.account.GetAccountListByPageParam;
import com.talnerel.http.entity.account.PageAccountData;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AccountFilterPresenterImpl extends BasePresenterImpl implements AccountFilterPresenter {

    AccountFilterView view;

    public AccountFilterPresenterImpl(AccountFilterView view) {
        this.view = view;
    }

    @Override
    public void loadAccountPage(String startDate, String endDate, int pageNumber) {
        view.showLoading("获取中");
        GetAccountListByPageParam listParam = new GetAccountListByPageParam();
        // User credentials come from the view's context, so a view must still be set when this
        // runs.
        listParam.setCustomerNo(UserInfoUtils.getMerchantCode(view.getContext()));
        listParam.setLoginKey(UserInfoUtils.getLoginKey(view.getContext()));
        listParam.setMerKey(UserInfoUtils.getMerKey(view.getContext()));
        listParam.setUsername(UserInfoUtils.getUserId(view.getContext()));
        // The start bound is midnight of startDate in the default time zone.
        long str = DateUtils2.parseMillis(startDate, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        listParam.setStartCreateTime(str);
        // The end bound is midnight after endDate, so the whole last day is covered; picking the
        // same day for both bounds gives a one-day window.
        long targetTime = DateUtils2.parseMillis(DateUtils2.nextDay(endDate), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        listParam.setEndCreateTime(targetTime);
        listParam.setCurrent(pageNumber);
        // The page size is fixed at 10 records.
        listParam.setSize(10);
        HttpApiManager.getInstance().getAccountListByPage(listParam, new BaseCallbackObserver<PageAccountData>(view.getContext()) {
            @Override
            public void onNext(PageAccountData pageData) {
                // The page is handed over first, then loading is hidden.
                view.showAccountPage(pageData);
                view.hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                view.showToast(error.getMessage());
                view.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }


    @Override
    public void destroy() {
        super.destroy();
        view = null;
    }

    @Override
    public void deleteAccount(int accountId) {
        view.showLoading("正在删除");
        DelAccountParam delAccountParam = new DelAccountParam();
        delAccountParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        delAccountParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        delAccountParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        delAccountParam.setId(accountId);
        HttpApiManager.getInstance().deleteAccount(delAccountParam, new BaseCallbackObserver<ResponseBean<String>>(BaseApp.getAppContext()) {
            @Override
            public void onNext(ResponseBean<String> response) {
                LogUtils.debug("delAccount", "delAccount result==" + response.toString());
                String code = response.getCode();
                // Codes 00 and 12000 both count as success. Loading is then left to the reload
                // that refreshList starts, whose response hides it.
                if ("00".equals(code) || "12000".equals(code)) {
                    view.showToast("删除成功");
                    view.refreshList();
                } else {
                    // Any other code shows the server's message and hides loading.
                    view.showToast(response.getMsg());
                    view.hideLoading();
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                view.hideLoading();
                view.showToast(error.getMessage());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }
        });
    }
}
