/*
 * Fetches service-page data and home popup ads through HttpApiManager, and hands the results to
 * callbacks supplied by the presenter. requestServices asks for services and ads together, turns
 * the response into an HTML string through ServiceHtmlBuilder, and reports it through
 * ResultCallback. showInHome builds an ad request from the stored user info and passes the
 * returned list to an AdCallback. Only the subscription from the latest requestServices call is
 * kept in disposable, so cancel stops that request and never the popup-ad request.
 */
package com.talnerel.wallet.main.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.http.entity.service.ServiceAndAdBean;
import com.talnerel.http.entity.service.ServiceParam;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.main.home.AdCallback;
import com.talnerel.wallet.main.home.HomeContract.AdType;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ServiceAdFetcher implements ServiceModel {
    private static final String TAG = "s";

    private Context context;
    /**
     * Set in onSubscribe of each requestServices call, replacing any earlier one; it stays null
     * until the first request subscribes.
     */
    private Disposable disposable;

    ServiceAdFetcher(Context context) {
        this.context = context;
    }


    @Override
    public void requestServices(AdParam adParam, ServiceParam serviceParam, ServiceType type, ResultCallback callback) {


        HttpApiManager.getInstance().getServiceAndAd(adParam, serviceParam, new BaseCallbackObserver<ServiceAndAdBean>(context) {
            @Override
            public void onNext(ServiceAndAdBean serviceAndAdBean) {
                if (serviceAndAdBean == null) {
                    callback.onFailure();
                } else {
                    // The HTML is rendered with the context captured at construction, not a
                    // per-call one.
                    String html = ServiceHtmlBuilder.buildServiceHtml(
                            ServiceAdFetcher.this.context,
                            serviceAndAdBean,
                            type
                    );
                    callback.onSuccess(html);
                }
            }


            @Override
            public void onError(Throwable e) {
                // The base observer's own error handling runs before the caller is told of the
                // failure.
                super.onError(e);
                callback.onFailure();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Stored before delegating, so cancel can dispose this request while it is still
                // in flight.
                disposable = d;
                super.onSubscribe(d);
            }
        });

    }

    @Override
    public void showInHome(Context context, AdCallback callback) {
        LogUtils.error(TAG, "| -- 获取弹窗图 -- |");
        AdParam adParam = new AdParam(AdType.ServiceHomeAD.getValue());
        adParam.setUsername(UserInfoUtils.getUserId(context));
        adParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        adParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // A missing platform code is sent as an empty string rather than null.
        adParam.setPartnerNo(UserInfoUtils.getPlatFormCode(context) == null ? "" : UserInfoUtils.getPlatFormCode(context));
        String cityCode = UserInfoUtils.getCityCode(context);
        adParam.setCityCode(cityCode);
        HttpApiManager.getInstance().getAdBaseList(adParam, new BaseCallbackObserver<List<AdBaseBean>>(context) {
            @Override
            public void onNext(List<AdBaseBean> data) {
                // A null list ends the call silently: the callback is never invoked, so the caller
                // gets no empty result.
                if (data != null) {
                    callback.onResult(data);
                }
            }

            @Override
            public void onError(Throwable ex) {
                // Errors whose code ErrorCodeUtil recognizes are handed to it, and nothing is
                // logged for them. Every other error, including one that is not a CodeException,
                // is only logged. Unlike requestServices, super.onError is not called here and the
                // callback never hears of the failure.
                if (ex instanceof CodeException) {
                    CodeException error = (CodeException) ex;
                    if (ErrorCodeUtil.isHandledCode(error.getCode())) {
                        ErrorCodeUtil.handleCode(context, error.getCode());
                        return;
                    }
                }
                LogUtils.debug(TAG + "弹窗广告", Log.getStackTraceString(ex));
            }
        });
    }

    @Override
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
