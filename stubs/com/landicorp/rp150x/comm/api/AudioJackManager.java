// Stand-in for the Landi RP150x audio-jack library's channel
// (com.landicorp.rp150x.comm.api.AudioJackManager): no RP150x reader is plugged in.
package com.landicorp.rp150x.comm.api;

import android.content.Context;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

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
        return "standin-rp150x-1.0";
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
