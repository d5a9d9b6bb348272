/*
 * Forwards Bluetooth events from the base class to the listeners held on the owning
 * CardReaderDevice, skipping each call when the listener is null. A disconnect first clears the
 * session, then notifies the disconnect listener only if listenDisconnect set the pending flag.
 * The flag is cleared afterwards, so each request gets one notification.
 */
package com.seltarix.mpos.sdk.bluetooth.reader;

import android.bluetooth.BluetoothDevice;

import com.seltarix.mpos.sdk.bluetooth.callback.DeviceListener;

import java.util.List;

/**
 * 设备回调，转发给上层监听者
 *
 */
final class DeviceCallback implements DeviceListener {

    private CardReaderDevice owner;


    DeviceCallback(CardReaderDevice owner) {
        this.owner = owner;
    }


    @Override
    public void onDiscoveryComplete() {
        if (owner.searchListener != null) {
            owner.searchListener.discoverComplete();
        }
    }


    @Override
    public void onDeviceFound(BluetoothDevice device) {
        if (owner.searchListener != null) {
            owner.searchListener.discoverOneDevice(device);
        }
    }


    @Override
    public void onDevicesFound(List deviceList) {
        if (owner.searchListener != null) {
            owner.searchListener.discoverOneDevice(deviceList);
        }
    }


    /**
     * 底层蓝牙断开之后，通知上层
     */
    @Override
    public void onDisconnected() {
        // 断开之后，清除会话
        owner.clearSession();
        if (owner.disconnectListener != null && owner.disconnectPending) {
            owner.disconnectListener.disConnectSucc();
            owner.disconnectPending = false;
        }
    }

}
