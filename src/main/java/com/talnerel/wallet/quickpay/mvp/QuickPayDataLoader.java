/*
 * Sends the two quick-pay steps, the payment SMS and the payment itself, as bankCardHandle
 * requests and turns each answer into a QuickPayView call. Both requests run on the IO scheduler
 * and deliver on the main thread. Both register their subscription with the base presenter and
 * dismiss the loading dialog through LoadingUtils on every outcome. The constructor registers this
 * loader with the view, so constructing it is enough to wire the page.
 */
package com.talnerel.wallet.quickpay.mvp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.bindcard.OrderNo;
import com.talnerel.wallet.quickpay.quickpay.protocol.QuickPayReq;
import com.talnerel.wallet.quickpay.quickpay.protocol.SendPaySmsReq;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 快捷支付的请求（bankCardHandle）：短信成功时应答订单号；付款应答 00 成功、02 处理中、
 * CARD_INVALID 卡已失效（提示解绑），其余为失败并带服务端信息。创建时把自己交给页面。
 */
public class QuickPayDataLoader extends BasePresenterImpl implements QuickPayPresenter {
    /** 付款应答：卡已失效，需要解绑后重新绑定 */
    public static final String CARD_INVALID = "05";
    /**
     * Tag for the debug log of each payment answer code.
     */
    private static final String TAG = "QuickPayDataLoader";
    private final QuickPayView view;

    public QuickPayDataLoader(QuickPayView view) {
        super(view);
        this.view = checkNotNull(view);
        // Calling setPresenter here means the view receives its presenter as soon as the loader is
        // constructed.
        view.setPresenter(this);
    }

    @Override
    public void requestPaySms(String bindNo, SendPaySmsReq req) {
        // The bindNo argument overwrites any bindNo already set on the request.
        req.setBindNo(bindNo);
        HttpApiManager.getInstance().getApiService()
                .submitRawObject(req.toRequestBody("bankCardHandle", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<Object>>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBean<Object> response) {
                        LoadingUtils.dismissLoading();
                        if (response != null && "00".equals(response.getCode()) && response.getMobileData() != null) {
                            Gson gson = new Gson();
                            // mobileData arrives as an untyped object, so it is written back to
                            // JSON and read again as OrderNo to get a typed value.
                            OrderNo orderNo = gson.fromJson(gson.toJson(response.getMobileData()), OrderNo.class);
                            if (orderNo != null && !TextUtils.isEmpty(orderNo.getOrderNo())) {
                                view.onSmsSent(orderNo);
                                return;
                            }
                        }
                        // Reached when the code is not "00", when mobileData is missing, or when
                        // the order number is empty. For example, code "00" with an empty orderNo
                        // still reports failure, using the server msg if present or else the SMS
                        // fallback text.
                        view.onSmsSendFailed(message(response, "短信发送失败"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingUtils.dismissLoading();
                        view.onSmsSendFailed(TextUtils.isEmpty(e.getMessage()) ? "短信发送失败" : e.getMessage());
                    }
                });
    }

    @Override
    public void requestQuickPay(String bindNo, QuickPayReq req) {
        req.setBindNo(bindNo);
        HttpApiManager.getInstance().getApiService()
                .submitRawObject(req.toRequestBody("bankCardHandle", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<Object>>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBean<Object> response) {
                        LoadingUtils.dismissLoading();
                        String code = response == null ? null : response.getCode();
                        LogUtils.debug(TAG, "快捷支付结果：" + code);
                        // A null response gives a null code, which falls through to
                        // onQuickPayFailed with the fallback text.
                        if ("00".equals(code)) {
                            view.onQuickPaySuccess(message(response, "交易成功"));
                        } else if ("02".equals(code)) {
                            view.onQuickPayProcessing(message(response, "交易处理中"));
                        } else if (CARD_INVALID.equals(code)) {
                            view.showToast(message(response, "该卡已失效，请解绑后重新绑定"));
                            // The toast comes before the unbind dialog, which receives the same
                            // bindNo the payment was made with.
                            view.showUnbindDialog(bindNo);
                        } else {
                            view.onQuickPayFailed(message(response, "交易失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LoadingUtils.dismissLoading();
                        // Transport and observer errors are reported as a failed payment, not as
                        // processing, so the page cannot tell a lost answer from a declined one.
                        view.onQuickPayFailed(TextUtils.isEmpty(e.getMessage()) ? "交易失败" : e.getMessage());
                    }
                });
    }

    /**
     * Prefers the server's msg and falls back to the caller's text when the response is null or
     * its msg is empty. For example, a response without msg and fallback "交易失败" returns "交易失败".
     */
    private static String message(ResponseBean<?> response, String fallback) {
        return response == null || TextUtils.isEmpty(response.getMsg()) ? fallback : response.getMsg();
    }
}
