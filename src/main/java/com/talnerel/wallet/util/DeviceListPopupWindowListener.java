/*
 * Three callbacks: cancel, show a dialog for a DevInfo in a Context, and fetch the device list.
 */
package com.talnerel.wallet.util;

import android.content.Context;

import com.talnerel.base.entity.DevInfo;

public interface DeviceListPopupWindowListener {
    void onCancel();
    void showDiag(Context context, DevInfo devInfo);
    void getDeviceList();
}
