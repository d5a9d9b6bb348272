/*
 * Receives the outcome of finishSearch: a non-empty list without duplicates, or no devices.
 */
package com.talnerel.wallet.util.ble;

import com.talnerel.base.entity.DevInfo;

import java.util.ArrayList;

public interface DeviceSearchListener2 {
    void onDevicesFound(ArrayList<DevInfo> devs);

    void onNoDevices();


}
