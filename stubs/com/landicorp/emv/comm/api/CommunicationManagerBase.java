// Stand-in for the Landi EMV communication library's channel base
// (com.landicorp.emv.comm.api.CommunicationManagerBase), the library the device-test channels use
// beside the robert one. The Bluetooth channel reaches the stand-in card reader through the robert
// library's link; audio-jack readers are never plugged in.
package com.landicorp.emv.comm.api;

import android.content.Context;

import java.util.List;

public abstract class CommunicationManagerBase {

    public enum CommunicationMode {
        MODE_DUPLEX, MODE_MASTERSLAVE
    }

    public interface DeviceSearchListener {
        void onDeviceDiscovered(DeviceInfo deviceInfo);

        void onSearchComplete();
    }

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final int ERROR_NO_DEVICE = -2;
    public static final int ERROR_NOT_CONNECTED = -4;

    public static String getLibVersion() {
        return "standin-emv-1.0";
    }

    /** Reports the bonded Bluetooth devices, then the end of the search. */
    public static int searchDevices(final DeviceSearchListener listener, boolean power, boolean currency,
                                    long timeout, Context context) {
        com.landicorp.robert.comm.api.CommunicationManagerBase.searchDevices(
                new com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener() {
                    @Override
                    public void discoverOneDevice(com.landicorp.robert.comm.api.DeviceInfo d) {
                        DeviceInfo info = new DeviceInfo();
                        info.setIdentifier(d.getIdentifier());
                        info.setName(d.getName());
                        listener.onDeviceDiscovered(info);
                    }

                    @Override
                    public void discoverComplete() {
                        listener.onSearchComplete();
                    }
                }, false, false, timeout, context);
        return SUCCESS;
    }

    public abstract int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode);

    public abstract int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callBack);

    public abstract void closeDevice();

    public abstract boolean isConnected();

    public int openDevice(String identifier) {
        return openDevice(identifier, (CommunicationCallBack) null, CommunicationMode.MODE_MASTERSLAVE);
    }

    public int openDevice(String identifier, CommunicationCallBack callBack) {
        return openDevice(identifier, callBack, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String identifier, CommParameter param) {
        return openDevice(identifier, (CommunicationCallBack) null, CommunicationMode.MODE_MASTERSLAVE);
    }

    public int openDevice(String identifier, CommParameter param, CommunicationCallBack callBack, CommunicationMode mode) {
        return openDevice(identifier, callBack, mode);
    }

    public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack callBack) {
        return openDevice(identifier, callBack);
    }

    public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack callBack, CommunicationMode mode) {
        return openDevice(identifier, callBack, mode);
    }

    public int exchangeData(List<Byte> data, long timeout) {
        return exchangeData(data, timeout, null);
    }

    public int cancelExchange() {
        return SUCCESS;
    }

    public void closeResource() {
        closeDevice();
    }

    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback callback) {
        if (callback != null) {
            callback.onComplete(ERROR_NO_DEVICE, null);
        }
        return false;
    }

    public void stopCalibrate() {
    }
}
