// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.bluetooth3.BlueCom: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import standin.reader.VirtualReader;

/**
 * Classic-Bluetooth link to the reader: frames written with SendData are answered by the stand-in
 * reader (P27Reader) and read back with ReceiveData_StopFlg.
 */
public class BlueCom {
    private final String address;
    private boolean connected;
    private byte[] pending;

    public BlueCom() {
        this(null, (Context) null);
    }

    public BlueCom(String address, Context context) {
        this.address = address;
    }

    public BlueCom(String address, posReceived received) {
        this.address = address;
    }

    public boolean createConn(long timeoutMs) {
        connected = address != null && BluetoothAdapter.checkBluetoothAddress(address)
                && VirtualReader.get().connect(address, null);
        return connected;
    }

    public boolean isConnect() {
        return connected && VirtualReader.get().isConnected();
    }

    public void closeConn() {
        if (connected) {
            connected = false;
            VirtualReader.get().disconnect();
        }
    }

    /** 3 connected, 0 not. */
    public int getState() {
        return isConnect() ? 3 : 0;
    }

    public void onKeepWrite() {
    }

    public void killReceiveData_StopFlg() {
        pending = null;
    }

    public synchronized int SendData(byte[] data, int timeout) {
        if (!isConnect()) {
            return -1;
        }
        byte[] answer = P27Reader.get().onBytes(data);
        if (answer != null) {
            pending = answer;
        }
        return data.length;
    }

    public synchronized byte[] ReceiveData_StopFlg() {
        byte[] a = pending;
        pending = null;
        return a;
    }

    public String getBlueName() {
        String n = VirtualReader.get().getName();
        return n == null ? "P27" : n;
    }

    public String getBlueAddress() {
        return address;
    }

    public String getBlueRssi() {
        return "-50";
    }
}
