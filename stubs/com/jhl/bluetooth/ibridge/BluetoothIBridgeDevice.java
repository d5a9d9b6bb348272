// Stand-in for the JHL (A80/M60-A) reader SDK class com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice:
// a device found by the SDK's own scan, written from BluetoothPosManager's listener.
package com.jhl.bluetooth.ibridge;

public class BluetoothIBridgeDevice {
    private final String deviceName;
    private final String deviceAddress;

    public BluetoothIBridgeDevice(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}
