// Stand-in for the Landi EMV communication library's Bluetooth channel
// (com.landicorp.emv.comm.api.BluetoothManager): it forwards to the robert library's Bluetooth
// link, which reaches the stand-in card reader.
package com.landicorp.emv.comm.api;

import android.content.Context;

import java.util.List;

public class BluetoothManager extends CommunicationManagerBase {
    private static BluetoothManager instance;
    private final com.landicorp.robert.comm.api.CommunicationManagerBase link;

    private BluetoothManager(Context context) {
        link = com.landicorp.robert.comm.api.CommunicationManagerBase.getInstance(
                com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, context);
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager(context);
        }
        return instance;
    }

    public static String getLibVersion() {
        return CommunicationManagerBase.getLibVersion();
    }

    /** The RFCOMM socket method in use: 0, the standard service-record socket. */
    public static int getRfCommMethodNum() {
        return 0;
    }

    @Override
    public int openDevice(String identifier, final CommunicationCallBack callBack, CommunicationMode mode) {
        return link.openDevice(identifier, wrap(callBack), mode == CommunicationMode.MODE_DUPLEX
                ? com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode.MODE_DUPLEX
                : com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE);
    }

    @Override
    public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callBack) {
        return link.exchangeData(data, timeout, callBack == null ? null : wrap(callBack));
    }

    @Override
    public int cancelExchange() {
        return link.cancelExchange();
    }

    @Override
    public void closeDevice() {
        link.closeDevice();
    }

    @Override
    public boolean isConnected() {
        return link.isConnected();
    }

    private static com.landicorp.robert.comm.api.CommunicationCallBack wrap(final CommunicationCallBack cb) {
        if (cb == null) {
            return null;
        }
        return new com.landicorp.robert.comm.api.CommunicationCallBack() {
            @Override
            public void onReceive(byte[] data) {
                cb.onReceive(data);
            }

            @Override
            public void onSendOK() {
                cb.onSendOK();
            }

            @Override
            public void onError(int code, String msg) {
                cb.onError(code, msg);
            }

            @Override
            public void onTimeout() {
                cb.onTimeout();
            }

            @Override
            public void onProgress(byte[] data) {
                cb.onProgress(data);
            }
        };
    }
}
