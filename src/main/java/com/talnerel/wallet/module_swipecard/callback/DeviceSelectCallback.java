package com.talnerel.wallet.module_swipecard.callback;

import com.talnerel.base.entity.DevInfo;

import java.util.ArrayList;

/**
 * Delivers the bound devices to choose from, or asks for a search when they cannot be used.
 */
public interface DeviceSelectCallback {
    void onBoundDevices(ArrayList<DevInfo> list);

    void onSearchRequired();
}
