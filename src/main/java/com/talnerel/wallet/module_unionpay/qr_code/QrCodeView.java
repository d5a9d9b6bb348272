/*
 * Callbacks the presenter uses to drive the QR screen: show the generated code, start the
 * countdown, show a request error, and report the order's final success or failure.
 */
package com.talnerel.wallet.module_unionpay.qr_code;

import com.talnerel.base.BaseView2;
import com.talnerel.wallet.bean.QrPayResponseInfo;

public interface QrCodeView extends BaseView2<QrCodePresenter> {
    void showQrCode(QrPayResponseInfo responseInfo);

    /**
     * 支付成功
     */
    void showPaySuccess();

    /**
     * 支付失败
     * @param errCodeDes
     *      错误提示
     */
    void showPayFailure(String errCodeDes);

    /**
     * 开始倒计时
     */
    void startCountdown();

    /**
     * 显示请求失败
     * @param message
     *      错误信息
     */
    void showError(String message);
}
