/*
 * Alternative CashRecordQuery that pages through cash records and delivers CashRecordBean lists to
 * the view's showRecords. Unlike CashRecordPresenterImpl, it sets no username, login key or
 * merchant code on its parameter object. Its field names also differ: start/limit instead of
 * pagingPage/pagingNumberPer, and startDate/endDate.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Context;

import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.cashout.CashOutRecordParamNew;
import com.talnerel.http.entity.cashout.CashRecordBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewCashRecordPresenterImpl implements CashRecordQuery {
    CashRecordView view;
    Context context;

    public NewCashRecordPresenterImpl(Context context, CashRecordView view) {
        this.view = view;
        this.context = context;
        view.setPresenter(this);
    }

    @Override
    public void queryRecords(String startTime, String endTime, String start, String limit, String status) {
        CashOutRecordParamNew param = new CashOutRecordParamNew();
        // The arguments map one-to-one onto the new parameter fields, with no conversion or
        // validation.
        param.setStart(start);
        param.setLimit(limit);
        param.setStartDate(startTime);
        param.setEndDate(endTime);
        param.setStatus(status);
        view.showLoading(15);
        // The mapper's type argument is left to the compiler through the diamond.
        HttpApiManager.getInstance().getApiService().queryCashRecordList(param.toRequestBody())
                .map(new ResponseMapper<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<List<CashRecordBean>>(context) {
                    @Override
                    public void onNext(List<CashRecordBean> recordBeanList) {
                        // The indicator is hidden before results or the error message are shown,
                        // in both callbacks.
                        view.hideLoading();
                        view.showRecords(recordBeanList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(e.getMessage());
                    }
                });
    }
}
