/*
 * Turns USB broadcasts into messages on the handler given to the constructor. A detach sends 4. A
 * permission reply sends 2 when it was granted and 3 when it was denied.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;

public class USBReceiver extends BroadcastReceiver implements IUSBMsg {

    private Handler mHandler;

    public USBReceiver(Handler handler) {
        this.mHandler = handler;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Object[] ary = bundle.keySet().toArray();

        for (int i = 0; i < ary.length; i++) {
            String key = ary[i].toString();
            String val = bundle.get(key) + "===" + key;
            String tmp = "广播接收" + i + ", " + val;
        }
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // 设备断开
            mHandler.obtainMessage(4).sendToTarget();
        }
        if (USBUtil.ACTION_USB_PERMISSION.equals(action)) {
            // A reply without the granted extra counts as denied, because the default is false.
            if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                // 权限被拒绝
                mHandler.obtainMessage(3).sendToTarget();
            } else {
                // 已获得权限
                mHandler.obtainMessage(2).sendToTarget();
            }
        }
    }
}
