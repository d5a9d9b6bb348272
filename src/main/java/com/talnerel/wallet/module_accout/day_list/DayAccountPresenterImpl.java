/*
 * Fetches one day's account entries and deletes entries through HttpApiManager, reporting results
 * to a DayAccountView. Each request carries the stored login credentials and shows the loader
 * first; the loader is hidden once a reply or error arrives. A successful delete shows a toast and
 * reloads the day held in mDate, so setDate must be called before deleteAccount for the reload to
 * target the displayed day. Each subscription is handed to the base presenter's addDisposable.
 */
package com.talnerel.wallet.module_accout.day_list;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.DayAccountSumItem;
import com.talnerel.http.entity.account.DelAccountParam;
import com.talnerel.http.entity.account.GetAccountListParam;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.wallet.util.WalletUtils;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;

public class DayAccountPresenterImpl extends BasePresenterImpl implements DayAccountPresenter {

    private String mDate;
    DayAccountView mView;

    public DayAccountPresenterImpl(DayAccountView view) {
        mView = view;
    }

    @Override
    public void loadDayAccounts(String date) {
        mView.showLoading("正在获取");

        GetAccountListParam param = new GetAccountListParam();
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        // The query runs from the parsed start of date to the parsed start of the next day
        // returned by DateUtils2.nextDay, so exactly one day's entries are requested.
        long tDay = DateUtils2.parseMillis(date, new SimpleDateFormat("yyyy-MM-dd"));
        param.setStartCreateTime(tDay);
        long eDay = DateUtils2.parseMillis(DateUtils2.nextDay(date), new SimpleDateFormat("yyyy-MM-dd"));
        param.setEndCreateTime(eDay);
        HttpApiManager.getInstance().getAccountList(param, new BaseCallbackObserver<Object>(BaseApp.getAppContext()) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.hideLoading();
                // JSON parse failures end silently once the loader is hidden; any other error
                // shows its message.
                if (e instanceof JsonSyntaxException) {
                    return;
                }
                mView.showToast(e.getMessage());
            }

            @Override
            public void onNext(Object responseBean) {
                mView.hideLoading();
                // A null or String body counts as no data, which the view shows as the empty
                // layout.
                if (responseBean == null || responseBean instanceof String) {
                    mView.showSummary(null);
                    return;
                }
                LogUtils.error("getAccountList", "responseBean==" + responseBean.toString());
                // The body arrives as an untyped object. It is written back to JSON and read again
                // as DayAccountSumItem to get the typed summary.
                String s = new Gson().toJson(responseBean);
                if (TextUtils.isEmpty(s)) {
                    mView.showSummary(null);
                    return;
                }
                DayAccountSumItem accountSumItem = WalletUtils.gsonInstance().fromJson(s, DayAccountSumItem.class);
                mView.showSummary(accountSumItem);
            }

            @Override
            public void onSubscribe(Disposable d) {
                DayAccountPresenterImpl.this.addDisposable(d);
            }
        });
    }


    /**
     * Only delegates to the base class; the activity calls it from onDestroy.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void deleteAccount(int accountId) {
        mView.showLoading("正在删除");
        DelAccountParam param = new DelAccountParam();
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setId(accountId);
        HttpApiManager.getInstance().deleteAccount(param, new BaseCallbackObserver<ResponseBean<String>>(BaseApp.getAppContext()) {
            @Override
            public void onNext(ResponseBean<String> responseBean) {
                LogUtils.debug("delAccount", "delAccount result==" + responseBean.toString());
                String code = responseBean.getCode();
                // Codes 00 and 12000 both count as success. The loader is left up here because
                // loadDayAccounts shows it again and hides it when the reload finishes.
                if ("00".equals(code) || "12000".equals(code)) {
                    mView.showToast("删除成功");
                    loadDayAccounts(mDate);
                } else {
                    mView.showToast(responseBean.getMsg());
                    mView.hideLoading();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.hideLoading();
                mView.showToast(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                DayAccountPresenterImpl.this.addDisposable(d);
            }
        });
    }

    @Override
    public void setDate(String date) {
        mDate = date;
    }
}
