/*
 * Drives the cash screens by sending requests through the shared HTTP API service on an IO thread
 * and delivering results on the Android main thread. Each constructor sets only one of the two
 * view fields, and every callback checks both for null, so one class serves the info screen and
 * the order-list screen. The info view gets customer data, merge and submit outcomes, and only
 * orders whose status equals the WITHDRAWAL name. The order view gets the full list. submitT1 and
 * loadOrders attach the user id, login key and merchant code read from UserInfoUtils.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.bean.SettleStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CashPresenterImpl implements CashPresenter {

    /**
     * Assigned only by the order-view constructor, so it is null when the info-view constructor is
     * used.
     */
    CashOrderView orderView;
    CashInfoView infoView;
    Context context;

    public CashPresenterImpl(Context context, CashOrderView orderView) {
        this.orderView = orderView;
        this.context = context;
        // The fields are assigned before this call, so the view receives a presenter that is
        // already wired to it.
        orderView.setPresenter(this);
    }

    public CashPresenterImpl(Context context, CashInfoView view) {
        this.infoView = view;
        this.context = context;
        view.setPresenter(this);
    }

    @Override
    public void loadCustomerInfo() {
        RequestParam param = new RequestParam();
        // Sends an empty RequestParam as JSON with the TRUE flag, and reads the customer bean from
        // getMobileData. The observer is built with the application context from BaseApp, not the
        // presenter's context.
        HttpApiManager.getInstance().getApiService().getBaseCustomerInfo(param.toRequestBodyByJson(Boolean.TRUE)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean<BaseCustomerInfoBean> bean) {
                        if (infoView != null) {
                            // Only the info view consumes customer info. On an order-view
                            // presenter the result is dropped, and so is the error.
                            infoView.showCustomerInfo(bean.getMobileData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (infoView != null) {
                            infoView.showInfoError();
                        }
                    }
                });
    }

    @Override
    public void mergeOrders(List<String> orders, String type) {
        if (infoView != null) {
            // Loading is shown before the request. Both onNext and onError hide it again.
            infoView.showLoading(20);
        }
        // The selected flow ids become flowIdList and the merge type becomes settleCode. No
        // session credentials are set on this parameter here.
        MergeOrderParam param = new MergeOrderParam();
        param.flowIdList = orders;
        param.settleCode = type;
        HttpApiManager.getInstance().getApiService().mergeCashOutOrders(param.toRequestBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(context) {
                    @Override
                    public void onNext(ResponseBean bean) {
                        if (infoView != null) {
                            infoView.hideLoading();

                            // 12000 和 0 均视为成功
                            if ("12000".equals(bean.getCode()) || "0".equals(bean.getCode())) {
                                infoView.showPaymentSuccess();
                            } else {
                                // Any code other than the two accepted ones is reported with the
                                // fixed generic text, not the server's message.
                                infoView.showError("请求异常");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (infoView != null) {
                            infoView.hideLoading();
                            // Failures of the request itself pass the throwable's own message
                            // straight to the view, with no fallback text.
                            infoView.showError(e.getMessage());
                        }
                    }
                });
    }


    /**
     * Submits a single order by flow id. The loading, success-code and error handling match
     * mergeOrders; only the request differs.
     */
    @Override
    public void submitT1(String flowId) {
        if (infoView != null) {
            infoView.showLoading(20);
        }
        // CashOutT1Param carries the session credentials from UserInfoUtils along with the flow
        // id.
        CashOutT1Param param = new CashOutT1Param();
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        param.setFlowId(flowId);
        HttpApiManager.getInstance().getApiService().cashOutT1(param.toRequestBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(context) {
                    @Override
                    public void onNext(ResponseBean bean) {
                        if (infoView != null) {
                            infoView.hideLoading();

                            if ("12000".equals(bean.getCode()) || "0".equals(bean.getCode())) {
                                infoView.showPaymentSuccess();
                            } else {
                                infoView.showError("请求异常");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (infoView != null) {
                            infoView.hideLoading();
                            infoView.showError(e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void loadOrders() {

        // Either view may be present. Each non-null view gets its own loading indicator here and
        // is updated again in the callbacks.
        if (infoView != null) {
            infoView.showLoading(20);
        }
        if (orderView != null) {
            orderView.showLoading(20);
        }

        RequestParam param = new RequestParam();

        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // ResponseMapper turns the raw response into List<CashOutOrder1>. Only the observation is
        // switched to the main thread, so this mapping runs on the IO side.
        HttpApiManager.getInstance().getApiService().queryCashOutOrders(param.toRequestBody())
                .map(new ResponseMapper<List<CashOutOrder1>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<List<CashOutOrder1>>(context) {
                    @Override
                    public void onNext(List<CashOutOrder1> cashOutOrder1s) {

                        if (infoView != null) {
                            // Builds a new list for the info view. Status is compared
                            // case-sensitively, and a null status never matches. Example: statuses
                            // WITHDRAWAL, X, WITHDRAWAL give the info view orders one and three.
                            List<CashOutOrder1> cashOutOrder1List = new ArrayList<>();
                            for (CashOutOrder1 order : cashOutOrder1s) {
                                if (SettleStatus.WITHDRAWAL.name().equals(order.getStatus())) {
                                    cashOutOrder1List.add(order);
                                }
                            }
                            infoView.showOrders(cashOutOrder1List);
                            infoView.hideLoading();
                        }

                        if (orderView != null) {
                            // The order view receives the list exactly as mapped, without the
                            // status filter.
                            orderView.showOrders(cashOutOrder1s);
                            orderView.hideLoading();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (infoView != null) {
                            infoView.hideLoading();
                            // Falls back to the generic text when the message is null or empty.
                            // The order view only hides its indicator on failure.
                            infoView.showMessage(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "请求异常");
                        }

                        if (orderView != null) {
                            orderView.hideLoading();
                        }
                    }
                });
    }
}
