/*
 * Loads this week's accounts for a WeekAccountView. loadWeekAccounts shows a loading indicator,
 * builds a GetAccountListByTime request from the user's stored identifiers and a Monday-to-now
 * time window, and sends it through HttpApiManager. The callback passes the result to
 * view.showWeekAccount and hides the indicator, or only hides it on error. Each subscription is
 * handed to addDisposable.
 */
package com.talnerel.wallet.module_accout.filter_week_list;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.account.GetAccountListByTime;
import com.talnerel.http.entity.account.WeekAccountItem;

import io.reactivex.disposables.Disposable;

public class WeekAccountPresenter extends BasePresenterImpl implements WeekAccountPresenterContract {

  WeekAccountView view;

  public WeekAccountPresenter(WeekAccountView view) {
    this.view = view;
  }

  public void loadWeekAccounts(String keyword) {
    view.showLoading("获取中");
    GetAccountListByTime getAccountListByTime = new GetAccountListByTime();
    // Each identifier is read through the view's Context, so the view must be able to return one
    // when the load starts.
    getAccountListByTime.setCustomerNo(UserInfoUtils.getMerchantCode(view.getViewContext()));
    getAccountListByTime.setLoginKey(UserInfoUtils.getLoginKey(view.getViewContext()));
    getAccountListByTime.setMerKey(UserInfoUtils.getMerKey(view.getViewContext()));
    getAccountListByTime.setUsername(UserInfoUtils.getUserId(view.getViewContext()));
    // The window runs from Monday's millis to the current millis.
    getAccountListByTime.setStartCreateTime(DateUtils2.getMondayMillis());
    getAccountListByTime.setEndCreateTime(DateUtils2.currentMillis());
    HttpApiManager.getInstance().getWeekAccountList(getAccountListByTime, new BaseCallbackObserver<WeekAccountItem>(BaseApp.getAppContext()) {
      @Override
      public void onNext(WeekAccountItem weekAccountItem) {
        // The result may be null, and the view handles that case. The result is shown before the
        // indicator is hidden.
        view.showWeekAccount(weekAccountItem);
        view.hideLoading();
      }

      @Override
      public void onError(Throwable e) {
        // Runs the base observer's error handling first, then hides the indicator so it does not
        // stay up.
        super.onError(e);
        view.hideLoading();
      }

      @Override
      public void onSubscribe(Disposable d) {
        addDisposable(d);
      }
    });
  }

  @Override
  public void start() {
    // The load always starts with an empty keyword.
    loadWeekAccounts("");
  }
}
