// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.inter.DCSwiperControllerListener: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

public interface DCSwiperControllerListener {
    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onDeviceListRefresh(List<DcBleDevice> devices);

    void onDeviceScanning();

    void onDeviceScanStopped();

    void onDetectedCard();

    void onNeedInsertICCard();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onReturnPinBlock(String pinBlock);

    void onPressCancleKey();

    void onTimeout();

    void onError(int errorCode);
}
