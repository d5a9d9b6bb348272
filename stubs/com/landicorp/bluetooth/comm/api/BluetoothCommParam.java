// Stand-in for the Landi communication library's Bluetooth link settings
// (com.landicorp.bluetooth.comm.api.BluetoothCommParam): how the RFCOMM socket is made, the pause
// between frames and whether the device must be paired, packed into one parameter number.
package com.landicorp.bluetooth.comm.api;

public class BluetoothCommParam {
    public short bluetoothParamNumber;
    private short rfCommMethod;
    private short sleepTime;
    private short needPair;

    public BluetoothCommParam() {
    }

    public BluetoothCommParam(short rfCommMethod, short sleepTime, short needPair) {
        this.rfCommMethod = rfCommMethod;
        this.sleepTime = sleepTime;
        this.needPair = needPair;
        this.bluetoothParamNumber = (short) (((rfCommMethod & 0x0F) << 8) | ((sleepTime & 0x0F) << 4) | (needPair & 0x0F));
    }

    public BluetoothCommParam(short number) {
        this((short) ((number >> 8) & 0x0F), (short) ((number >> 4) & 0x0F), (short) (number & 0x0F));
    }

    public short XCP_getRfCommMethod() { return rfCommMethod; }
    public void XCP_setRfCommMethod(short v) { rfCommMethod = v; }
    public short XCP_getSleepTime() { return sleepTime; }
    public void XCP_setSleepTime(short v) { sleepTime = v; }
    public short XCP_getNeedPair() { return needPair; }
    public void XCP_setNeedPair(short v) { needPair = v; }

    public short getBluetoothParamNumber() {
        return bluetoothParamNumber;
    }
}
