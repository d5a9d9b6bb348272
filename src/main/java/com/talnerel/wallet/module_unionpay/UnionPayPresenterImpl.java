/*
 * Drives the card-payment screen: each fetch method starts a request and reports the result to the
 * UnionPayView. Adverts and customer info use Rx chains that subscribe on the io scheduler and
 * deliver on the main thread. The account-type query runs the model's call on a background
 * executor and posts the result back through the main executor. Insurance goes through the model's
 * observer-based callback. The constructor sets the view before any request can run, and only the
 * advert subscription is stored, so destroy can dispose that one.
 */
package com.talnerel.wallet.module_unionpay;

import android.content.Context;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BaseView;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.OnOffKeyType;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.ad.AdvVisitLog;
import com.talnerel.http.entity.ad.AdvertModel;
import com.talnerel.http.entity.ad.AdvertParam;
import com.talnerel.http.entity.ad.NewAdParam;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.wallet.module_swipecard.callback.AccountTypeCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;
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

/**
 * 函数: 持卡支付模块 presenter 实现类
 */
public class UnionPayPresenterImpl implements UnionPayPresenter {


    /**
     * Set once through attachView from the constructor; the account-type callbacks check it for
     * null before use.
     */
    private UnionPayView view;
    private UnionPayModel model;

    public UnionPayPresenterImpl(UnionPayView unionPayView) {
        attachView(unionPayView);
        model = new UnionPayModelImpl(unionPayView.getContext());
    }

    @Override
    public void loadAdverts() {
        NewAdParam newAdParam = new AdvertParam(NewAdParam.FLAG_UNIONPAY_AD_CHANNEL);
        HttpApiManager.getInstance().getDynamicUrlApi()
                .getAdverts(newAdParam.toRequestBody())
                .compose(ioToMainTransformer())
                .flatMap(responseMapper())
                .defaultIfEmpty(new ArrayList<AdvertModel>())
                .subscribe(new BaseCallbackObserver<List<AdvertModel>>(view.getContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the handle so destroy can dispose this advert request.
                        UnionPayPresenterImpl.this.disposable = d;
                    }

                    @Override
                    public void onNext(List<AdvertModel> data) {
                        LogUtils.debug("AdvertPersenter", data.toString());
                        // An empty list is passed on as null, so the view gets either a list with
                        // items or null.
                        if (data != null && data.size() > 0) {
                            view.showAdverts(data);
                        } else {
                            view.showAdverts(null);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The base observer's error handling runs first, then the advert area is
                        // cleared.
                        super.onError(throwable);
                        view.showAdverts(null);
                    }
                });
    }

    @Override
    public void compareAccountType(String oEmail, String inclusiveAccountTypes, String oIsChange, String accountTypeNames, String isChange) {
        LogUtils.debug("Union.persenter", "比较到账方式");
        boolean isOChange;
        if (oIsChange != null && "Y".equals(oIsChange)) {
            isOChange = true;
        } else {
            isOChange = false;
        }
        boolean isC;
        if (isChange != null && "Y".equals(isChange)) {
            isC = true;
        } else {
            isC = false;
        }
        view.updateCheckState(isC, isOChange);
    }

    @Override
    public void loadCustomerInfo() {
        RequestParam requestParam = new RequestParam();
        // Subscribes on io and delivers on the main thread; the observer is built with the
        // application context, not the view's.
        HttpApiManager.getInstance().getApiService()
                .getBaseCustomerInfo(requestParam.toRequestBodyByJson(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {

                    @Override
                    public void onNext(ResponseBean<BaseCustomerInfoBean> responseBean) {
                        // The global loading indicator is dismissed on both success and error.
                        LoadingUtils.dismissLoading();
                        view.showCustomerInfo(responseBean.getMobileData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        view.showCustomerInfoError();//客户信息请求错误回调
                    }
                });
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {
        // Disposes the stored advert subscription if it is still active; the other requests keep
        // no handle here.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    @Override
    public void handleInsurance(InsuranceBean insuranceBean) {
        // Three cases: DISABLED hides the insurance section, OPENED shows it as opened, and any
        // other value shows it as closed.
        if (insuranceBean.getOnOffKey() == OnOffKeyType.DISABLED) {
            view.hideInsurance();
        } else {
            if (OnOffKeyType.OPENED == insuranceBean.getOnOffKey()) {
                view.showInsuranceOpened(insuranceBean);
            } else {
                view.showInsuranceClosed(insuranceBean);
            }
        }
    }

    @Override
    public void recordAdVisit(Context context, String adPlanId, String adType) {
        // Builds a visit record from the merchant code, the ad type and the plan id, and passes it
        // to AdScanRecordUtil.
        AdvVisitLog advVisitLog = new AdvVisitLog();
        advVisitLog.setLoginUserCode(UserInfoUtils.getMerchantCode(context));
        advVisitLog.setType(adType);
        advVisitLog.setAdvPlanId(adPlanId);
        AdScanRecordUtil.addRecord(context, advVisitLog);
    }

    @Override
    public void fetchAccountType(String amount) {
        LogUtils.debug("Union.persenter", "获取到账方式");
        view.showMessage("获取到账方式");
        // queryAccountType makes its request on the calling thread, so it is submitted to the
        // background executor.
        ThreadManager.getInstance().getBackgroundExecutor().submit(() -> {
            requestAccountType(amount);
        });
    }

    private void requestAccountType(String amount) {
        model.queryAccountType(amount, new AccountTypeCallback() {
            @Override
            public void onSuccess(CustomerArrayMethodBean customerArrayMethodBean) {
                // The callback arrives on the background thread, so showing the result is posted
                // to the main executor before the view is touched.
                ThreadManager.getInstance().getMainExecutor().execute(() -> {
                    showAccountType(customerArrayMethodBean);
                });
            }

            @Override
            public void onError(String message) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> {
                    showError(message);
                });
            }

            // The view is checked when the posted task runs, and only the error path hides the
            // loading indicator.
            private void showError(String message) {
                if (null != view) {
                    view.hideLoading();
                    view.showErrorMessage(message);
                }
            }

            private void showAccountType(CustomerArrayMethodBean customerArrayMethodBean) {
                if (null != view) {
                    view.showAccountType(customerArrayMethodBean);
                }
            }
        });
    }

    @Override
    public void fetchInsurance() {
        LogUtils.debug("Union.persenter", "获取保险信息");
        // Both outcomes hide the loading indicator before showing the result or the message.
        model.getInsuranceInfo(new InsuranceCallback() {

            @Override
            public void onSuccess(InsuranceBean insuranceBean) {
                view.hideLoading();
                view.showInsuranceInfo(insuranceBean);
            }

            @Override
            public void onFailure(String message) {
                view.hideLoading();
                view.showInsuranceError(message);
            }
        });
    }

    @Override
    public void attachView(BaseView baseView) {
        // The cast throws ClassCastException if the view passed in is not a UnionPayView.
        this.view = (UnionPayView) baseView;
    }


    /**
     * Generic transformer that subscribes and disposes on io and delivers items on the main
     * thread.
     */
    public <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }


    /**
     * Holds only the advert subscription; it is set in that chain's onSubscribe.
     */
    private Disposable disposable;

    public <T> Function<ResponseBean<T>, ObservableSource<T>> responseMapper() {
        return new Function<ResponseBean<T>, ObservableSource<T>>() {
            @SuppressWarnings("unchecked")
            @Override
            public ObservableSource<T> apply(ResponseBean<T> responseBean) throws Exception {
                // Codes "12000" and "0000" are both handled as success. Example: "0000" with a
                // payload emits one item; "0000" with a null payload completes with no item; any
                // other code, or a null response, ends in an error.
                if (responseBean != null
                        && ("12000".equals(responseBean.getCode())
                        || "0000".equals(responseBean.getCode()))) {
                    if (null != responseBean.getMobileData()) {
                        return Observable.just(responseBean.getMobileData());
                    } else {
                        // Observable.just does not accept null, so a missing payload completes
                        // without emitting any item.
                        return Observable.empty();
                    }
                }

                // A java.lang.Error carrying the server message, or fixed text when there is no
                // response, is sent to the observer's onError.
                return Observable.error(new Error(responseBean != null ? responseBean.getMsg() : "请求失败"));
            }
        };
    }

}
