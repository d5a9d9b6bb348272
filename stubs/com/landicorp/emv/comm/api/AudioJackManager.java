// Stand-in for the Landi EMV communication library's audio-jack channel
// (com.landicorp.emv.comm.api.AudioJackManager): no audio-jack reader is plugged in.
package com.landicorp.emv.comm.api;

import android.content.Context;

import java.util.List;

public class AudioJackManager extends CommunicationManagerBase {
    private static AudioJackManager instance;

    public static synchronized AudioJackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioJackManager();
        }
        return instance;
    }

    public static String getLibVersion() {
        return CommunicationManagerBase.getLibVersion();
    }

    @Override
    public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
        return ERROR_NO_DEVICE;
    }

    @Override
    public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callBack) {
        return ERROR_NOT_CONNECTED;
    }

    @Override
    public void closeDevice() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }
}
