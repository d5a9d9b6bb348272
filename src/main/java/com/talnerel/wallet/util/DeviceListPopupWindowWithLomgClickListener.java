/*
 * The same three callbacks as DeviceListPopupWindowListener, plus init, which also receives a
 * Context and a DevInfo.
 */
package com.talnerel.wallet.util;

import android.content.Context;

import com.talnerel.base.entity.DevInfo;

public interface DeviceListPopupWindowWithLomgClickListener {
    void onCancel();
    void showDiag(Context context, DevInfo devInfo);
    void getDeviceList();
    void  init(Context context, DevInfo devInfo);
}
