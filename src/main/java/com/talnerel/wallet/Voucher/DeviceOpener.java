/*
 * Contract for opening a payment device by name and DevInfo, reporting through a
 * DeviceOpenCallback, with destory for teardown.
 */
package com.talnerel.wallet.Voucher;

import com.talnerel.base.entity.DevInfo;

/**
 * 优惠券结算
 *
 */

public interface DeviceOpener {

    void openDevice(String deverceName,DevInfo device,DeviceOpenCallback callback);

    void destory();
}
