/*
 * Presenter contract for the QR payment screen: payment status polling, timeout extension and
 * pause/resume of polling.
 */
package com.talnerel.wallet.module_unionpay.qr_scan;

import com.talnerel.base.BasePresenter;

public interface QrScanPresenter extends BasePresenter {

    String getOrderNo2();

    void queryPayStatus(boolean isStartCountdown);

    void extendTimeout();

    void setActive(boolean active);
}
