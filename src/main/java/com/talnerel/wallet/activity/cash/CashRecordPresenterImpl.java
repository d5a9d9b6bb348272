/*
 * Fetches one page of legacy cash-out records and hands it to CashRecordView through
 * showLegacyRecords. The request combines the session credentials from UserInfoUtils with paging,
 * date-range and status filters. Loading is shown before the request is sent, and both callbacks
 * hide it on the main thread.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Context;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.cashout.CashOutRecordBean;
import com.talnerel.http.entity.cashout.CashOutRecordParam;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CashRecordPresenterImpl implements CashRecordQuery {

    CashRecordView view;
    Context context;

    public CashRecordPresenterImpl(Context context, CashRecordView view) {
        this.view = view;
        this.context = context;
        view.setPresenter(this);
    }

    @Override
    public void queryRecords(String startTime, String endTime, String start, String limit, String status) {
        // start is sent as pagingPage and limit as pagingNumberPer. All filters pass through as
        // strings, with no checks here.
        CashOutRecordParam param = new CashOutRecordParam();
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        param.setPagingPage(start);
        param.setPagingNumberPer(limit);
        param.setCreateTimeStart(startTime);
        param.setCreateTimeEnd(endTime);
        param.setStatus(status);
        // Called on the caller's thread before the request is subscribed.
        view.showLoading(15);
        HttpApiManager.getInstance().getApiService().queryCashOutRecordList(param.toRequestBody())
                .map(new ResponseMapper<List<CashOutRecordBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<List<CashOutRecordBean>>(context) {
                    @Override
                    public void onNext(List<CashOutRecordBean> recordBeanList) {
                        view.hideLoading();
                        // Results go to showLegacyRecords, never showRecords, which
                        // NewCashRecordPresenterImpl uses instead.
                        view.showLegacyRecords(recordBeanList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        // Failures show the throwable's message unchanged, with no fallback text.
                        view.showError(e.getMessage());
                    }
                });
    }
}
