/*
 * Sends a UnionPay payment request on a worker thread, then polls the order status until the
 * server reports success or failure. Polling is a loop: each PollEvent posted on EventBus reaches
 * onMessageEvent, which calls queryPayStatus, and any unsettled, empty or failed answer posts
 * another PollEvent after pollInterval. The order number stored from the payment response is
 * shared by every query and by the view's timeout handling. The active flag gates every step of
 * the loop, and onDestroy must run to unregister from EventBus and cancel outstanding queries.
 */
package com.talnerel.wallet.module_unionpay.qr_scan;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.union_pay.OrderQueryInfo;
import com.talnerel.http.entity.union_pay.QueryQrcodePayStatusParam;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.QrPayResponseInfo;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫码收款
 */

public class QrScanPresenterImpl extends BasePresenterImpl implements QrScanPresenter {

    private static final String TAG = "v";
    private final QrScanView view;
    private UnionPayTradeParam tradeParam;
    /**
     * Milliseconds between status queries: 5000 by default, raised to 10000 by extendTimeout.
     */
    private long pollInterval = 5000L;
    private String orderNo;
    /**
     * When false, queryPayStatus and its callbacks return early, so no further queries are sent or
     * scheduled.
     */
    private boolean active = true;
    /** True until the first onStart has sent the payment. */
    private boolean firstStart = true;

    public QrScanPresenterImpl(QrScanView view, UnionPayTradeParam tradeParam) {
        super(view);
        checkNotNull(view);
        this.view = view;
        checkNotNull(tradeParam);
        this.tradeParam = tradeParam;
        // Registration is needed for PollEvent delivery; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void showPayingProgress() {
        // The second argument goes to the view as its countdown value: 30 while paying, 60 while
        // querying.
        view.showMessage("正在收款", 30);
    }

    private void hideProgress() {
        view.hideLoading();
    }

    private void showDefaultError() {
        view.onPayFailed(BaseApp.getAppContext().getString(R.string.tip_request_exception));
    }

    private void showResponseError(HttpClientBean bean) {
        view.onPayFailed(MaskUtils.chooseNonEmpty(bean.getMsg(), BaseApp.getAppContext().getString(R.string.tip_request_exception)));
    }

    private void startPollCountdown() {

        view.startCountdown();
    }

    private void showQueryingProgress() {

        view.showMessage("正在查询", 60);
    }

    private void showBeanError(HttpClientBean bean) {

        view.onPayFailed(MaskUtils.chooseNonEmpty(bean.getMsg(), BaseApp.getAppContext().getString(R.string.tip_request_exception)));
    }

    private void showUnknownError() {

        view.onPayFailed(BaseApp.getAppContext().getString(R.string.tip_request_exception));
    }


    private void hideProgressOnCancel() {
        view.hideLoading();
    }

    private void showQueryingProgressAgain() {
        view.showMessage("正在查询", 60);
    }

    private void restartPollCountdown() {
        view.startCountdown();
    }


    public void startPayment() {
        // ServerRequests.unionPayTrade returns the response string directly, so it runs on a new
        // thread; every view call from there goes through runOnMainThread.
        new Thread(() -> requestPayment()).start();
    }

    private void requestPayment() {
        try {
            runOnMainThread(() -> showPayingProgress());
            String url = UrlUtils.getBaseUrl(BaseApp.getAppContext());
            String response = ServerRequests.unionPayTrade(BaseApp.getAppContext(), url, tradeParam);
            runOnMainThread(() -> hideProgress());
            if (TextUtils.isEmpty(response)) {
                runOnMainThread(() -> showDefaultError());
                return;
            }
            HttpClientBean bean = new Gson().fromJson(response, HttpClientBean.class);
            // A null bean, an empty code or empty mobile data counts as failure: a null bean shows
            // the generic error, otherwise the server message is offered.
            if (null == bean || TextUtils.isEmpty(bean.getCode()) || TextUtils.isEmpty(bean.getMobileData())) {
                runOnMainThread(() -> {
                    if (null == bean) showDefaultError();
                    else showResponseError(bean);
                });
                return;
            }
            LogUtils.debug(TAG, String.format(Locale.getDefault(), "支付返回结果：%s", new Gson().toJson(bean)));
            // Codes "00" and "02" both start polling: the order number is parsed from mobile data,
            // the countdown and querying progress are shown, and the first PollEvent is posted.
            // Any other code opens the failure result.
            switch (bean.getCode()) {
                case "00":
                case "02":
                    QrPayResponseInfo responseInfo = new Gson().fromJson(bean.getMobileData(), QrPayResponseInfo.class);
                    orderNo = responseInfo.getOrderNo();
                    runOnMainThread(() -> startPollCountdown());
                    runOnMainThread(() -> showQueryingProgress());
                    // Posted from the worker thread, so EventBus's BACKGROUND mode runs the first
                    // query on this same thread.
                    EventBus.getDefault().post(new PollEvent());
                    break;
                default:
                    runOnMainThread(() -> showBeanError(bean));
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "支付异常：" + e.getMessage());
            runOnMainThread(() -> showUnknownError());
        }
    }

    @Override
    public String getOrderNo2() {
        return orderNo;
    }

    @Override
    public void queryPayStatus(boolean isStartCountdown) {
        // isStartCountdown is true only when the timeout dialog resumes polling; it restarts the
        // countdown and shows progress before the query is sent.
        if (!active) return;
        if (isStartCountdown) {
            runOnMainThread(() -> restartPollCountdown());
            runOnMainThread(() -> showQueryingProgressAgain());
        }
        LogUtils.debug(TAG, String.format(Locale.getDefault(), "查询订单：%s", orderNo));
        // The query combines the stored order number with the merchant and user credentials read
        // from UserInfoUtils.
        QueryQrcodePayStatusParam param = new QueryQrcodePayStatusParam();
        param.setOrderNo(orderNo);
        param.setCustomerNo(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
        param.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        param.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        param.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        param.setPlatformCode(UserInfoUtils.getPlatFormCode(BaseApp.getAppContext()));
        param.setScanQRType("queryScanPayStatus");
        param.setServiceType("CUPQRC");
        HttpApiManager.getInstance().getQrTradeStatus(param, new BaseCallbackObserver<OrderQueryInfo>(BaseApp.getAppContext()) {

            @Override
            public void onNext(OrderQueryInfo orderQueryInfo) {
                // Checked again because the answer can arrive after the countdown has ended and
                // polling was paused.
                if (!active) return;
                // A null answer or an empty response code is retried after the interval rather
                // than treated as a failure.
                if (orderQueryInfo == null || TextUtils.isEmpty(orderQueryInfo.getTransRespCode())) {
                    postToMainDelayed(() -> pollAfterEmpty(), pollInterval);
                    return;
                }
                LogUtils.debug(TAG, String.format("订单查询返回结果：%s", new Gson().toJson(orderQueryInfo)));
                // Only SUCCESS and FAILURE end the loop, since neither branch schedules another
                // PollEvent.
                switch (orderQueryInfo.getTransRespCode()) {
                    case "SUCCESS":
                        runOnMainThread(() -> hideLoading());
                        runOnMainThread(() -> paySucceeded());
                        break;
                    case "FAILURE":
                        runOnMainThread(() -> hideLoadingOnFailure());
                        runOnMainThread(() -> failPayment(orderQueryInfo));
                        break;
                    case "NOTPAY":
                    case "PROCESSING":
                    default:
                        // Not settled yet: query again after the polling interval
                        postToMainDelayed(() -> pollAfterPending(), pollInterval);
                        break;
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Tracked so that clearDisposables in onDestroy cancels a query still in flight.
                addDisposable(disposable);
            }

            @Override
            public void onError(Throwable exception) {
                LogUtils.debug(TAG, "查询订单异常：" + exception.getMessage());
                // Errors are logged even when inactive, but retried only while active.
                if (!active) return;
                postToMainDelayed(() -> pollAfterError(), pollInterval);
            }
        });
    }

    private void hideLoadingOnFailure() {
        view.hideLoading();
    }

    private void failPayment(OrderQueryInfo orderQueryInfo) {
        view.onPayFailed(MaskUtils.chooseNonEmpty(orderQueryInfo.getRespMsg(), BaseApp.getAppContext().getString(R.string.tip_request_exception)));
    }

    private void paySucceeded() {
        view.onPaySuccess();
    }

    private void hideLoading() {
        view.hideLoading();
    }

    /**
     * Each of the three pollAfter methods posts a PollEvent, closing the loop back to
     * queryPayStatus(false); they run from postToMainDelayed, so EventBus hands the event to its
     * background thread.
     */
    private void pollAfterError() {
        EventBus.getDefault().post(new PollEvent());
    }

    private void pollAfterEmpty() {
        EventBus.getDefault().post(new PollEvent());
    }

    private void pollAfterPending() {
        EventBus.getDefault().post(new PollEvent());
    }


    @Override
    public void onDestroy() {
        // Guarded by isRegistered so that a repeated onDestroy does not unregister twice.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        clearDisposables();
    }

    /**
     * Carries no data; it only triggers the next status query.
     */
    private class PollEvent {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PollEvent event) {
        if (null == event) return;
        queryPayStatus(false);
    }

    @Override
    public void onStart() {
        // onStart runs on every resume of the screen, so this flag makes the payment go out only
        // once.
        if (firstStart)
            startPayment();
        firstStart = false;
    }

    @Override
    public void extendTimeout() {
        // 10 * 1000 = 10000 ms, twice the default interval.
        pollInterval = 10 * 1000;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Pausing also dismisses the loading dialog; resuming does not show it again, so
        // queryPayStatus(true) does that.
        if (!active) runOnMainThread(() -> hideProgressOnCancel());
    }
}
