/*
 * Implements the home ad model on top of the HTTP API manager. The popup and banner fetches share
 * one chain. The request runs on the IO scheduler and is observed on the main thread through
 * ioMainTransformer, and unwrapResponse turns a success code into the payload or an error. The
 * observer then reports a non-empty list or null to the AdCallback. The ticker message goes
 * through the manager's own call and calls back only on success. Ad visit records are handed to
 * AdScanRecordUtil instead of being requested here.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.ad.AdvVisitLog;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.ad.AdvertParam;
import com.talnerel.http.entity.ad.CarouselMsgParam;
import com.talnerel.http.entity.ad.NewAdParam;
import com.talnerel.http.entity.message.CarouselMsgBean;
import com.talnerel.wallet.util.AdScanRecordUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeAdModelImpl implements HomeAdModel {

    private static final String TAG = "a0";

    /**
     * 打点，统计广告的使用量
     */
    @Override
    public void logAdvertVisit(Context context, String advPlanId, String type) {
        // Any exception while building or storing the record is printed and swallowed, so a failed
        // visit log does not propagate to the caller.
        try {
            List<AdvVisitLog> advVisitLogList = new ArrayList<>();
            AdvVisitLog advVisitLog = new AdvVisitLog();
            // The record carries the stored merchant code as the login user, plus the caller's
            // type and plan id.
            advVisitLog.setLoginUserCode(UserInfoUtils.getMerchantCode(context));
            advVisitLog.setType(type);
            advVisitLog.setAdvPlanId(advPlanId);
            AdScanRecordUtil.addRecord(context, advVisitLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getPopupAd(Context context, AdCallback callback) {
        LogUtils.error(TAG, "| -- 获取弹窗图 -- |");
        // The channel flag selects which ad slot the server returns; the banner fetch below uses
        // the same chain and differs only in this flag.
        NewAdParam advertParam = new AdvertParam(NewAdParam.FLAG_HOME_WINDOW_CHANNEL);
        // defaultIfEmpty turns the payload-less success case from unwrapResponse into an empty
        // list, so onNext still runs and reports null instead of the callback never firing.
        HttpApiManager.getInstance().getDynamicUrlApi().getAdverts(advertParam.toRequestBody())
                .compose(ioMainTransformer())
                .flatMap(unwrapResponse())
                .defaultIfEmpty(new ArrayList<AdvertModel>())
                .subscribe(new BaseCallbackObserver<List<AdvertModel>>(context) {
                    @Override
                    public void onNext(List<AdvertModel> advertModelList) {
                        LogUtils.debug("AdvertPersenter", advertModelList.toString());
                        // An empty list is reported as null, so callers need only one check for
                        // "nothing to show".
                        if (advertModelList != null && advertModelList.size() > 0) {
                            callback.onResult(advertModelList);
                        } else {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The base observer handles the error first, then null is reported so the
                        // caller still receives a result.
                        super.onError(t);
                        callback.onResult(null);
                    }

                    // The Disposable is not stored, and the base observer's onSubscribe does not
                    // run for this request.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    @Override
    public void getBannerAd(Context context, AdCallback callback) {
        LogUtils.error(TAG, "| -- 获取底部banner轮播图 -- |");
        NewAdParam advertParam = new AdvertParam(NewAdParam.FLAG_HOME_BANNER_CHANNEL);
        HttpApiManager.getInstance().getDynamicUrlApi().getAdverts(advertParam.toRequestBody())
                .compose(ioMainTransformer())
                .flatMap(unwrapResponse())
                .defaultIfEmpty(new ArrayList<AdvertModel>())
                .subscribe(new BaseCallbackObserver<List<AdvertModel>>(context) {
                    @Override
                    public void onNext(List<AdvertModel> advertModelList) {
                        LogUtils.debug("AdvertPersenter", advertModelList.toString());
                        if (advertModelList != null && advertModelList.size() > 0) {
                            callback.onResult(advertModelList);
                        } else {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        callback.onResult(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    @Override
    public void getCarouselMsg(Context context, AdCallback callback) {
        LogUtils.error(TAG, "| -- 获取九宫格上方跑马灯消息 -- |");
        CarouselMsgParam carouselMsgParam = new CarouselMsgParam();
        carouselMsgParam.setUsername(UserInfoUtils.getUserId(context));
        carouselMsgParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        carouselMsgParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // A missing platform code is sent as an empty string; getPlatFormCode is read once for the
        // check and again for the value.
        carouselMsgParam.setPartnerNo(UserInfoUtils.getPlatFormCode(context) == null ? "" : UserInfoUtils.getPlatFormCode(context));

        // Unlike the ad fetches, this call uses neither ioMainTransformer nor unwrapResponse; the
        // manager method takes the observer directly.
        HttpApiManager.getInstance().getCarouselMessage(carouselMsgParam, new BaseCallbackObserver<CarouselMsgBean>(context) {
            @Override
            public void onNext(CarouselMsgBean bean) {
                LogUtils.debug(TAG + "轮播消息", bean.toString());
                callback.onResult(bean);
            }

            // No callback is made on failure, and the base onError is not called. Codes that
            // ErrorCodeUtil marks for handling are passed to it with the context. Any other code,
            // and any exception that is not a CodeException, is only logged at debug level.
            @Override
            public void onError(Throwable t) {
                if (t instanceof CodeException) {
                    if (ErrorCodeUtil.shouldHandle(((CodeException) t).getCode())) {
                        ErrorCodeUtil.handle(context, ((CodeException) t).getCode());
                    } else {
                        LogUtils.debug(TAG + "轮播消息", Log.getStackTraceString(t));
                    }
                } else {
                    LogUtils.debug(TAG + "轮播消息", Log.getStackTraceString(t));
                }
            }
        });
    }

    /**
     * Puts subscription and disposal on the IO scheduler and delivers emissions on the Android
     * main thread, so observers can touch views. It is generic so each chain can apply it through
     * compose.
     */
    public <T> ObservableTransformer<T, T> ioMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public <T> Function<ResponseBean<T>, ObservableSource<T>> unwrapResponse() {

        return new Function<ResponseBean<T>, ObservableSource<T>>() {

            @Override
            public ObservableSource<T> apply(ResponseBean<T> response) throws Exception {

                // Only the codes "12000" and "0000" count as success; any other code, or a null
                // response, becomes an error.
                if (response != null &&
                        ("12000".equals(response.getCode()) || "0000".equals(response.getCode()))) {

                    if (response.getMobileData() != null) {
                        return Observable.just(response.getMobileData());
                    } else {
                        // A success without payload emits no item and completes, so downstream
                        // never receives a value of the wrong type.
                        return Observable.empty();
                    }
                } else {
                    // The server's message is used when a response exists, and a fixed fallback
                    // text is used when it does not. The message is wrapped in a java.lang.Error
                    // for onError.
                    String message = (response != null) ? response.getMsg() : "请求失败";
                    return Observable.error(new Error(message));
                }
            }
        };
    }
}
