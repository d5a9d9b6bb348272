/*
 * Receives the device lists that BleDeviceManager reports when its classic or BLE search timer
 * fires.
 */
package com.talnerel.wallet.util.ble;

import com.talnerel.base.entity.DevInfo;

import java.util.ArrayList;

public interface DeviceSearchCallback {

    void onClassicResults(ArrayList<DevInfo> devs);

    void onBleResults(ArrayList<DevInfo> devs);
}
