/*
 * Screen callbacks the payment presenter uses for the loading dialog, the countdown and the final
 * payment result.
 */
package com.talnerel.wallet.module_unionpay.qr_scan;

import com.talnerel.base.BaseView2;

public interface QrScanView extends BaseView2<QrScanPresenter> {

    void showMessage(String message, int countdown);

    void hideLoading();

    void onPaySuccess();

    void onPayFailed(String msg);

    void startCountdown();

}
