/*
 * Receives each outcome of QuickPayDataLoader on the main thread.
 */
package com.talnerel.wallet.quickpay.mvp;

import com.talnerel.base.BaseView;
import com.talnerel.http.entity.bindcard.OrderNo;

/**
 * 快捷支付页面的回调：短信已发（订单号）或发送失败，付款成功、处理中、失败，卡已失效需解绑
 */
public interface QuickPayView extends BaseView<QuickPayPresenter> {
    void onSmsSent(OrderNo orderNo);

    /**
     * By default an SMS failure goes to showError and then to showToast, so a page that implements
     * only showToast still shows the message.
     */
    default void onSmsSendFailed(String msg) {
        showError(msg);
    }

    default void showError(String msg) {
        showToast(msg);
    }

    void onQuickPaySuccess(String msg);

    void onQuickPayProcessing(String msg);

    void onQuickPayFailed(String msg);

    void showUnbindDialog(String bindNo);

    void showToast(String msg);
}
