/*
 * Opens a payment device through the DeviceConnectFlow singleton: the flow is set up with the
 * context, the device and a result callback, and then connectDevice starts the connection. The
 * result is moved onto the ThreadManager callback executor and routed to the caller's
 * DeviceOpenCallback as success or failure.
 */
package com.talnerel.wallet.Voucher;

import android.content.Context;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.callback.ResultCallback;
import com.talnerel.payment.device.DeviceConnectFlow;

/**
 * 设备打开实现
 *
 */

public class DeviceOpenerImpl implements DeviceOpener {

    /**
     * Callback from the latest openDevice call; a later call replaces it, and dispatchResult reads
     * this field at dispatch time.
     */
    private DeviceOpenCallback callback;
    private Context context;

    public DeviceOpenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void openDevice(String deviceName, DevInfo device, DeviceOpenCallback callback) {
        LogUtils.debug("VoucherModelImpl", "已经购买的优惠券结算，开始打开设备");
        this.callback = callback;
        DeviceConnectFlow tradeData = DeviceConnectFlow.getInstance();
        // The flow is a shared singleton, so every open call configures it again with this device
        // and callback before connecting.
        tradeData.init(context, device, new ResultCallback() {
            @Override
            public void onResult(boolean success, String stage) {
                // Results are posted to the callback executor, so callers receive them there
                // rather than on the thread the flow reports from.
                ThreadManager.getInstance().getCallbackExecutor().execute(() -> dispatchResult(success, stage));
            }

            private void dispatchResult(boolean success, String stage) {
                if (success) {
                    DeviceOpenerImpl.this.callback.onSuccess(stage);
                } else {
                    DeviceOpenerImpl.this.callback.onFailure(stage);
                }
            }
        });
        tradeData.connectDevice();
    }

    @Override
    public void destory() {

    }
}
