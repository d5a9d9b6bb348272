/*
 * Fetches a payment QR code on a background executor, then polls the order status until it settles
 * or polling is switched off. fetchQrCode parses the reply, stores the order number, and posts
 * showQrCode, startCountdown and, 15 seconds later, the first PollEvent. EventBus hands each
 * PollEvent to onMessageEvent on a background thread, which calls queryOrderStatus. Each pending,
 * empty or failed result posts the next event after pollInterval. The active flag gates both
 * starting a query and acting on its reply, and onDestroy unregisters from EventBus and drops open
 * requests.
 */
package com.talnerel.wallet.module_unionpay.qr_code;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.union_pay.OrderQueryInfo;
import com.talnerel.http.entity.union_pay.QueryQrcodePayStatusParam;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.QrPayResponseInfo;
import com.talnerel.wallet.util.WalletUtils;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QrCodePresenterImpl extends BasePresenterImpl implements QrCodePresenter {

    private static final String TAG = "s";

    private final QrCodeView view;

    // 订单已创建成功，需要一个订单号用于进行查询
    private String orderNo;

    // 轮询的事件
    private class PollEvent {

    }

    // 查询订单的时间间隔
    private long pollInterval = 5000L;

    // 是否有效，只有为true时进行查询
    private boolean active = true;

    private boolean started;


    /**
     * Registration lets posted PollEvents reach onMessageEvent; onDestroy undoes it.
     */
    public QrCodePresenterImpl(QrCodeView view) {
        super(view);
        this.view = checkNotNull(view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setSlowPolling() {
        // Raises the delay from 5 to 10 seconds; it affects only delays scheduled after this call.
        pollInterval = 10000L;
    }

    @Override
    public void setActive(boolean active) {
        // With active false, queryOrderStatus returns at once and replies still in flight are
        // dropped without scheduling another poll, which ends the loop. Setting it true does not
        // restart polling by itself; queryOrderStatus must be called.
        this.active = active;
    }

    @Override
    public void requestQrCode(Context context, UnionPayTradeParam tradeParam) {
        // The request call is synchronous, so it runs on the shared executor; every view call from
        // it is posted back through postToMain.
        ThreadManager.getInstance().getExecutor().submit(() -> fetchQrCode(context,tradeParam));
    }

    private void fetchQrCode(Context context, UnionPayTradeParam tradeParam) {
        String responseBody = null;
        try {
            responseBody = ServerRequests.unionPayTrade(context, UrlUtils.getBaseUrl(context), tradeParam);
        } catch (Exception e) {
            e.printStackTrace();
            postToMain(() -> showExceptionError(context));
        }

        // A null or empty body shows the default request-failure message.
        if(TextUtils.isEmpty(responseBody)){
            postToMain(() -> showDefaultError(context));
            return;
        }
        LogUtils.json2(TAG, responseBody);
        HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(responseBody, HttpClientBean.class);
        // Success is a code of "00" after trimming, so " 00 " also counts; the mobileData field is
        // then parsed as the QR response.
        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
            final QrPayResponseInfo qrPayResponseInfo = WalletUtils.gsonInstance().fromJson(httpClientBean.getMobileData(), QrPayResponseInfo.class);
            checkNotNull(qrPayResponseInfo);
            String orderNo = qrPayResponseInfo.getOrderNo();
            checkNotNull(orderNo);
            // Kept for queryOrderStatus, which sends it with every poll.
            this.orderNo = orderNo;
            // 此时可以显示二维码了
            postToMain(() -> showQrCode(qrPayResponseInfo));
            // 开始倒计时
            postToMain(this::startCountdown);
            // 延迟15秒后进行轮询
            postToMainDelayed(this::postPollEvent, 15000L);
            return;
        }
        // A failure with a server message shows that message; otherwise the default message is
        // shown.
        if (!TextUtils.isEmpty(httpClientBean.getMsg())) {
            postToMain(() -> showErrorMessage(httpClientBean));
            return;
        }
        postToMain(() -> showDefaultError(context));
    }

    private void showExceptionError(Context context) {
        view.showError(context.getString(R.string.error_http_request_fail));
    }

    private void showQrCode(QrPayResponseInfo responseData) {
        view.showQrCode(responseData);
    }

    private void startCountdown() {
        view.startCountdown();
    }

    // 发出轮询事件
    private void postPollEvent() {
        // Posted from postToMainDelayed, but the BACKGROUND subscriber mode runs the query off the
        // main thread.
        EventBus.getDefault().post(new PollEvent());
    }

    private void showErrorMessage(HttpClientBean httpClientBean) {
        view.showError(httpClientBean.getMsg());
    }

    private void showDefaultError(Context context) {
        view.showError(context.getString(R.string.error_http_request_fail));
    }

    @Override
    public void queryOrderStatus() {
        if (!active) {
            return;
        }
        // 开始查询订单状态
        LogUtils.debug(TAG, String.format(Locale.getDefault(),
                "查询订单：%s", orderNo));
        QueryQrcodePayStatusParam params = new QueryQrcodePayStatusParam();
        params.setOrderNo(orderNo);
        // User and merchant details are read fresh for each query; the query type and service type
        // are fixed strings.
        params.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        params.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        params.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        params.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        params.setPlatformCode(UserInfoUtils.getPlatFormCode(BaseApp.getAppContext()));
        params.setScanQRType("queryScanPayStatus");
        params.setServiceType("CUPQRC");
        HttpApiManager.getInstance().getQrTradeStatus(params,
                new BaseCallbackObserver<OrderQueryInfo>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so clearDisposables in onDestroy cancels a query still in
                        // flight.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(OrderQueryInfo orderQueryInfo) {
                        // Drops a reply that arrives after polling was turned off, without
                        // scheduling another poll.
                        if (!active) {
                            return;
                        }
                        // A missing reply or empty response code retries after pollInterval, for
                        // example 10 seconds after setSlowPolling.
                        if (orderQueryInfo == null || TextUtils.isEmpty(orderQueryInfo.getTransRespCode())) {
                            postToMainDelayed(this::postPollEventOnEmpty, pollInterval);
                            return;
                        }
                        LogUtils.debug(TAG, String.format("订单查询返回结果：%s", new Gson().toJson(orderQueryInfo)));
                        // SUCCESS and FAILURE end the loop, since they post no further event;
                        // PROCESSING and every other code poll again after pollInterval.
                        switch (orderQueryInfo.getTransRespCode()) {
                            case "SUCCESS":
                                // 跳转页面, 支付成功
                                postToMain(this::notifyPaySuccess);
                                break;
                            case "FAILURE":
                                // 支付失败
                                postToMain(() -> notifyPayFailure(orderQueryInfo));
                                break;
                            case "PROCESSING":
                                // 后续继续发起轮询
                                postToMainDelayed(this::postPollEventOnPending, pollInterval);
                                break;
                            default:
                                // NOTPAY 未支付或其他状态，继续轮询
                                postToMainDelayed(this::postPollEventOnPending, pollInterval);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 网络请求错误，需要继续发起查询
                        LogUtils.debug(TAG, "查询订单异常：" + e.getMessage());
                        if (!active) {
                            return;
                        }
                        // Network errors retry at the same interval and stop only when active is
                        // false.
                        postToMainDelayed(this::postPollEventOnError, pollInterval);
                    }

                    // 再次发起轮询
                    private void postPollEventOnError() {
                        EventBus.getDefault().post(new PollEvent());
                    }

                    // 再次发起轮询
                    private void postPollEventOnEmpty() {
                        EventBus.getDefault().post(new PollEvent());
                    }

                    // 支付成功
                    private void notifyPaySuccess() {
                        view.showPaySuccess();
                    }

                    // 支付失败
                    private void notifyPayFailure(OrderQueryInfo orderQueryInfo) {
                        // Passes respMsg together with the unknown_error string to
                        // MaskUtils.chooseNonEmpty to pick the message shown.
                        view.showPayFailure(
                                MaskUtils.chooseNonEmpty(orderQueryInfo.getRespMsg(),
                                        BaseApp.getAppContext().getString(R.string.unknown_error)));
                    }

                    // 再次发起轮询
                    private void postPollEventOnPending() {
                        EventBus.getDefault().post(new PollEvent());
                    }
                });
    }

    @Override
    public void onStart() {
        // 首次启动时重置标记
        if (started) {
            started = false;
        }
    }

    @Override
    public void onDestroy() {
        // The isRegistered check means onDestroy can run more than once without a second
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        clearDisposables();
    }

    // 以后台线程的方式执行任务
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PollEvent pollEvent) {
        if (pollEvent == null) {
            return;
        }

        // Runs on an EventBus background thread and still honours the active check inside
        // queryOrderStatus.
        queryOrderStatus();
    }
}
