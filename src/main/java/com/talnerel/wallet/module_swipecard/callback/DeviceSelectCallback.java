package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.base.entity.DevInfo;

import java.util.ArrayList;

/**
 * Delivers the loaded device list, or calls onEmpty when there is no device.
 */
public interface DeviceSelectCallback {
    void onDevicesLoaded(ArrayList<DevInfo> list);

    void onEmpty();
}
