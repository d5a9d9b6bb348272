// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.bluetooth4.DcBleDevice: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.bluetooth4;

public class DcBleDevice {
    private final String deviceName;
    private final String address;
    private final String rssi;

    public DcBleDevice(String deviceName, String address, String rssi) {
        this.deviceName = deviceName;
        this.address = address;
        this.rssi = rssi;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }

    public String getRssi() {
        return rssi;
    }
}
