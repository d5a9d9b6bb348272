// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.bluetooth4.BleConnectDevice: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zaldalia.p27.lib.bluetooth3.P27Reader;

import java.util.List;

import standin.reader.VirtualReader;

/** Bluetooth LE link to the reader; events go to the DcBleListener, frames to P27Reader. */
public class BleConnectDevice {
    private final Context context;
    private DcBleListener listener;
    private String connected;

    public BleConnectDevice(Context context) {
        this.context = context;
    }

    public void setDcBleListener(DcBleListener listener) {
        this.listener = listener;
    }

    private void fire(DcBle e) {
        if (listener != null) {
            listener.onComplete(e);
        }
    }

    /** The stand-in reader is the only device around: it is reported once, then the scan stops. */
    public void startScan(List<String> uuids, long timeout) {
        String address = VirtualReader.get().getAddress();
        String name = VirtualReader.get().getName();
        if (address != null) {
            fire(new DcBle(0, 0, "found", new DcBleDevice(name == null ? "P27" : name, address, "-50")));
        }
        fire(new DcBle(9, 0, "scan stopped", null));
    }

    public void stopScan() {
        fire(new DcBle(9, 0, "scan stopped", null));
    }

    public void connect(String address) {
        if (address != null && BluetoothAdapter.checkBluetoothAddress(address) && VirtualReader.get().connect(address, null)) {
            connected = address;
            String name = VirtualReader.get().getName();
            fire(new DcBle(6, 0, "ready", new DcBleDevice(name == null ? "P27" : name, address, "-50")));
        } else {
            fire(new DcBle(10, 105, "connect failed", address));
        }
    }

    public void disConnect(String address) {
        if (connected != null) {
            connected = null;
            VirtualReader.get().disconnect();
            fire(new DcBle(5, 0, "disconnected", address));
        }
    }

    public byte[] sendData(byte[] data, int timeout) {
        if (connected == null || !VirtualReader.get().isConnected()) {
            return null;
        }
        return P27Reader.get().onBytes(data);
    }
}
