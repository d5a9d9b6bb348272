/*
 * Callback pair for a device open attempt; either outcome carries a stage string.
 */
package com.talnerel.wallet.Voucher;

/**
 * 设备打开回调
 */

public interface DeviceOpenCallback {

    void onSuccess(String success);
    void onFailure(String failed);

}
