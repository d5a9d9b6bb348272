/*
 * Callbacks the presenter uses to drive the setup screen: progress status, device lists, errors,
 * location results, and onDeviceBound, which the fragment implementation uses to start card
 * reading.
 */
package com.talnerel.wallet.pre_read_card;

import com.talnerel.base.BaseView;
import com.talnerel.base.entity.DevInfo;

import java.util.ArrayList;

public interface ReadCardPreView extends BaseView<ReadCardPreLogic> {
    void showError(String error);

    void onDeviceBound(DevInfo device);

    void showDeviceSelect(ArrayList<DevInfo> devices);

    void showNoDevice();

    void onSearchNeeded();

    void onLocationFailed();

    void showInitError(String errorMsg);

    void onDevicesFound(ArrayList<DevInfo> deviceList);

    void onLocationReceived(String lat, String lon, String adCode);

    void showStatus(String status);

    void hideLoading();
}
