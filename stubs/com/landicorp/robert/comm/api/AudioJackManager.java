// Stand-in for the Landi communication library's audio-jack channel
// (com.landicorp.robert.comm.api.AudioJackManager). No audio-jack reader is ever plugged into the
// phone in this build, so opening and calibrating report that no device answers.
package com.landicorp.robert.comm.api;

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

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.AUDIOJACK;
    }
}
