/*
 * Drives the quick-pay screen: each query starts a request and turns its outcome into a
 * QuickPayView call. Card lists, customer info and payment submission go straight to
 * HttpApiManager as Rx streams, subscribed on the io scheduler and observed on the Android main
 * thread. Insurance and account types go through QuickPayModelImpl. Account types run on a
 * ThreadManager worker and hop back to the main executor before touching the view. The presenter
 * also serves as the LocationHelper callback and stores the last formatted coordinates, and
 * release() stops the shared LocationHelper singleton.
 */
package com.talnerel.wallet.quickpay;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.ResultCallback;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.OnOffKeyType;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.quickpay.QuickPayModeParam;
import com.talnerel.http.entity.quickpay.QuickpayType;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.activity.bank_card_list.UnBindReq;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class QuickPayPresenterImpl implements QuickPayPresenter, LocationHelper.LocationCallBack {
    private Context context;
    /**
     * Last location fix, formatted to two decimals; empty until onLocationSuc runs.
     */
    private String latitude = "";
    private String longitude = "";
    private String adCode = "";
    private QuickPayModel model;
    private String logTag = QuickPayPresenterImpl.class.getName().toString();
    private QuickPayView view;

    public QuickPayPresenterImpl(Context context, QuickPayView view) {
        this.context = context;
        this.view = view;
        this.model = new QuickPayModelImpl(context);
    }

    @Override
    public void startLocation() {
        // A 20-second countdown is shown while locating. The presenter registers itself before
        // starting, so results arrive at onLocationSuc or onLocationFail.
        this.view.showCountDown(20);
        LocationHelper.getInstance().setCallBack(this);
        LocationHelper.getInstance().start();
    }

    @Override
    public void attachLocationCallback() {
        // Only re-registers this presenter on the LocationHelper singleton; unlike startLocation,
        // it neither starts location nor shows a countdown.
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    public void compareAccountTypes(String onlyT0, String onlyT1, String defaultMode, String flagT0, String flagT1) {
        boolean isT0;
        boolean isT1;
        boolean hasCommon;
        // Each flag is true only for the exact string "Y"; null, "N", "y" or " Y" all give false.
        // For example, flagT0 "Y", flagT1 null and defaultMode "N" produce showPayModes(false,
        // true, false), with T1 passed first to match the view's parameter order.
        LogUtils.debug(this.logTag, "比较到账方式");
        if (flagT0 == null || !"Y".equals(flagT0)) {
            isT0 = false;
        } else {
            isT0 = true;
        }
        if (flagT1 == null || !"Y".equals(flagT1)) {
            isT1 = false;
        } else {
            isT1 = true;
        }
        if (defaultMode == null || !"Y".equals(defaultMode)) {
            hasCommon = false;
        } else {
            hasCommon = true;
        }
        this.view.showPayModes(isT1, isT0, hasCommon);
    }

    @Override
    public void queryCustomerInfo() {
        RequestParam requestParam = new RequestParam();
        // Loading is dismissed in both branches, and the response's mobileData goes to the view
        // unchanged.
        HttpApiManager.getInstance().getApiService().getBaseCustomerInfo(requestParam.toRequestBodyByJson(true)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {
            @Override
            public void onNext(ResponseBean<BaseCustomerInfoBean> responseBean) {
                LoadingUtils.dismissLoading();
                QuickPayPresenterImpl.this.view.showCustomerInfo(responseBean.getMobileData());
            }

            @Override
            public void onError(Throwable t) {
                LoadingUtils.dismissLoading();
                QuickPayPresenterImpl.this.view.showCustomerInfoError();
            }
        });
    }

    @Override
    public void handleInsurance(InsuranceBean bean) {
        // DISABLED and OPENED each get their own view call. Any other key value falls through to
        // the closed view, which still receives the bean.
        if (bean.getOnOffKey() == OnOffKeyType.DISABLED) {
            this.view.showInsuranceDisabled();
        } else if (OnOffKeyType.OPENED == bean.getOnOffKey()) {
            this.view.showInsuranceOpened(bean);
        } else {
            this.view.showInsuranceClosed(bean);
        }
    }

    @Override
    public void queryBindCards() {
        // Starts a 60-second countdown, then requests the card list from the bankCardHandle
        // endpoint. ResponseMapper maps the response, so onNext receives the List<BindCardInfo>
        // directly.
        this.view.showCountDown(60);
        UnBindReq reqParam = new UnBindReq("findBindCardList");
        reqParam.setUsername(UserInfoUtils.getUserId(this.context));
        reqParam.setLoginKey(UserInfoUtils.getLoginKey(this.context));
        reqParam.setCustomerNo(UserInfoUtils.getMerchantCode(this.context));
        HttpApiManager.getInstance().getApiService().bankCardHandle(reqParam.toRequestBody("bankCardHandle", true)).map(new ResponseMapper<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallbackObserver<List<BindCardInfo>>(this.context) {
            @Override
            public void onNext(List<BindCardInfo> val) {
                QuickPayPresenterImpl.this.view.hideLoading();
                QuickPayPresenterImpl.this.view.showBindCards(val);
            }

            @Override
            public void onError(Throwable err) {
                QuickPayPresenterImpl.this.view.hideLoading();
                QuickPayPresenterImpl.this.view.showBindCardError();
            }
        });
    }

    @Override
    public void queryAccountTypes(final String bindNo) {
        // The model's account-type call returns synchronously, so it is moved onto the
        // ThreadManager work executor instead of running on the calling thread.
        this.view.showCountDown(60);
        ThreadManager.getInstance().getWorkExecutor().submit(new Runnable() {
            @Override
            public void run() {
                QuickPayPresenterImpl.this.loadAccountTypes(bindNo);
            }
        });
    }

    @Override
    public void submitQuickPay(String cardNo, String amount, String feeType) {
        // The request carries the user credentials plus the chosen card (bindNo), settlement type
        // and amount, all passed through as given.
        QuickPayModeParam param = new QuickPayModeParam();
        param.setUsername(UserInfoUtils.getUserId(this.context));
        param.setLoginKey(UserInfoUtils.getLoginKey(this.context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(this.context));
        param.setBindNo(cardNo);
        param.setSettleType(feeType);
        param.setPayAmount(amount);
        HttpApiManager.getInstance().getApiService().queryQuickPayMode(param.toRequestBody()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallbackObserver<ResponseBean<String>>(BaseApp.getAppContext()) {
            @Override
            public void onNext(ResponseBean<String> responseBean) {
                LoadingUtils.dismissLoading();
                // Success needs code "00" and a known mode: FRONTEND hands the returned HTML to
                // the view, and COMMON calls showCommonPay. A "00" response with any other mode,
                // or any other code, falls through to showPayError with the server message.
                if ("00".equals(responseBean.getCode())) {
                    QuickpayType type = new Gson().fromJson(responseBean.getMobileData(), QuickpayType.class);
                    if ("FRONTEND".equals(type.getQuickPayMode())) {
                        QuickPayPresenterImpl.this.view.showFrontendPay(type.getHtmlContent());
                        return;
                    } else if ("COMMON".equals(type.getQuickPayMode())) {
                        QuickPayPresenterImpl.this.view.showCommonPay();
                        return;
                    }
                }
                QuickPayPresenterImpl.this.view.showPayError(responseBean.getMsg());
            }

            @Override
            public void onError(Throwable t) {
                LoadingUtils.dismissLoading();
                // Transport and parse failures show the throwable's message instead of a server
                // message.
                QuickPayPresenterImpl.this.view.showPayError(t.getMessage());
            }
        });
    }

    @Override
    public void queryInsurance() {
        LogUtils.debug(this.logTag, "获取保险信息");
        this.model.queryInsurance(new InsuranceCallback() {
            @Override
            public void onSuccess(InsuranceBean bean) {
                if (QuickPayPresenterImpl.this.view.isViewAttached()) {
                    return;
                }
                QuickPayPresenterImpl.this.view.showInsuranceInfo(bean);
            }

            @Override
            public void onFailure(String msg) {
                if (QuickPayPresenterImpl.this.view.isViewAttached()) {
                    return;
                }
                QuickPayPresenterImpl.this.view.showInsuranceError(msg);
            }
        });
    }

    // Runs on a worker thread; results are posted back through the main executor.
    private void loadAccountTypes(String bindNo) {
        // The model invokes these callbacks on the worker thread, so both paths post to the main
        // executor. Each hides loading before showing the toast or the result.
        this.model.queryAccountTypes(bindNo, new ResultCallback() {
            private void showError(final String error) {
                ThreadManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        QuickPayPresenterImpl.this.view.hideLoading();
                        QuickPayPresenterImpl.this.view.showToast(error);
                    }
                });
            }

            private void showAccountTypes(final Object mobileData) {
                ThreadManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        QuickPayPresenterImpl.this.view.hideLoading();
                        // QuickPayModelImpl passes a CustomerArrayMethodBean to onSuccess, so this
                        // cast holds for results coming from that model.
                        QuickPayPresenterImpl.this.view.showAccountTypes((CustomerArrayMethodBean) mobileData);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
            }

            @Override
            public void onSuccess(Object data) {
                showAccountTypes(data);
            }
        });
    }

    /**
     * Not part of QuickPayPresenter; release() is the interface route to it.
     */
    public void stopLocation() {
        LocationHelper.getInstance().stop();
    }

    @Override
    public void onLocationFail(String errMsg) {
        // errMsg is neither logged nor passed on; the view shows its own location error.
        LogUtils.debug(this.logTag, "定位失败：");
        this.view.showLocationError();
    }

    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        // Coordinates are rounded to two decimals, so 31.2304 becomes "31.23" and 121.4789 becomes
        // "121.48"; adCode is stored as returned.
        this.latitude = String.format("%.2f", Double.valueOf(bdLocation.getLatitude()));
        this.longitude = String.format("%.2f", Double.valueOf(bdLocation.getLongitude()));
        this.adCode = bdLocation.getAdCode();
        this.view.showLocation(this.latitude, this.longitude, this.adCode);
    }

    @Override
    public void release() {
        // Stops the shared LocationHelper; nothing else is torn down here.
        stopLocation();
    }
}
