/*
 * Loads adverts for one fixed placement and records advert visits, reporting loaded lists to an
 * AdvertView. loadAdverts subscribes on the IO scheduler, moves results to the main thread, and
 * passes the server envelope through unwrapResponse before the observer sees it. The view gets a
 * non-empty list, or null for an empty list or an error. Every subscription goes through
 * addDisposable, so release() can cancel a request still in flight. logAdvVisit builds a visit
 * record and hands it to AdScanRecordUtil.addRecord.
 */
package com.talnerel.wallet.activity.quick_trade.result;

import android.content.Context;

import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.ad.AdvVisitLog;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.ad.AdvertParam;
import com.talnerel.http.entity.ad.NewAdParam;
import com.talnerel.wallet.util.AdScanRecordUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AdvertPresenter extends BasePresenterImpl {
    /**
     * Passed to the request observer and used for the merchant code in visit records; held as long
     * as the presenter is.
     */
    Context context;
    AdvertView callback;

    public AdvertPresenter(Context context, AdvertView callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Subscribes and unsubscribes on the IO scheduler and delivers on the main thread. Because
     * loadAdverts composes this before flatMap, the unwrap step and the view callback both run on
     * the main thread.
     */
    public <T> ObservableTransformer<T, T> applyIoSchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void release() {
        clearDisposables();
    }

    /**
     * function transfer observer response as body.
     * from ResponseBean<T> to T.
     */
    public <T> Function<ResponseBean<T>, ObservableSource<T>> unwrapResponse() {
        // Codes "12000" and "0000" both count as success. Any other code, or a null body, becomes
        // an error carrying the server message or "请求失败". A success without mobileData completes
        // without a value.
        return retBody -> {
            if (retBody == null || !("12000".equals(retBody.getCode()) || "0000".equals(retBody.getCode())))
                return Observable.error(new Error(retBody != null ? retBody.getMsg() : "请求失败"));
            else {
                if (retBody.getMobileData() != null) {      // if data body is not null, map response to body.
                    return Observable.just(retBody.getMobileData());
                }
                // An empty stream emits no onNext, so onAdvertLoaded is not called for a success
                // that has no data.
                return Observable.empty();
            }
        };
    }

    public void loadAdverts() {
        // Requests adverts for the NewAdParam.FLAG_BINDCARD_CHANNEL placement; the body comes from
        // toRequestBody.
        NewAdParam advertInfoParam = new AdvertParam(NewAdParam.FLAG_BINDCARD_CHANNEL);
        HttpApiManager.getInstance().getDynamicUrlApi()
                .getAdverts(advertInfoParam.toRequestBody())
                .compose(applyIoSchedulers())
                .flatMap(unwrapResponse())
                .subscribe(new BaseCallbackObserver<List<AdvertModel>>(context) {
                    @Override
                    public void onNext(List<AdvertModel> response) {
                        LogUtils.debug("AdvertPersenter", response.toString());
                        // Null and an empty list are both reported as null, so the view needs only
                        // one check.
                        if (response != null && response.size() > 0)
                            callback.onAdvertLoaded(response);
                        else
                            callback.onAdvertLoaded(null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The base observer handles the error first; the view then gets null, the
                        // same value as for an empty result.
                        super.onError(throwable);
                        callback.onAdvertLoaded(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets release() dispose it and stop later
                        // callbacks.
                        addDisposable(d);
                    }

                });
    }

    /**
     * Records an advertisement visit.
     *
     * @param advPlanId advertisement plan id.
     * @param type      visit type.
     */
    public void logAdvVisit(String advPlanId, String type) {
        // Any exception while building or storing the record is printed and swallowed, so a failed
        // log does not interrupt the caller.
        try {
            final AdvVisitLog visitLog = new AdvVisitLog();
            // The login user code is the merchant code read for this context.
            visitLog.setLoginUserCode(UserInfoUtils.getMerchantCode(context));
            visitLog.setType(type);
            visitLog.setAdvPlanId(advPlanId);
            AdScanRecordUtil.addRecord(context, visitLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
