// Stand-in for the Landi communication library's channel parameters
// (com.landicorp.robert.comm.adapter.CommParameter): audio-jack or Bluetooth settings with their kind.
package com.landicorp.robert.comm.adapter;

import com.landicorp.bluetooth.comm.api.BluetoothCommParam;
import com.landicorp.robert.comm.setting.AudioCommParam;

public class CommParameter {

    public enum CommParamType {
        TYPE_AUDIOJACK, TYPE_BLUETOOTH
    }

    private final AudioCommParam audio;
    private final BluetoothCommParam bluetooth;
    private final CommParamType type;

    public CommParameter(AudioCommParam audio, CommParamType type) {
        this.audio = audio;
        this.bluetooth = null;
        this.type = type;
    }

    public CommParameter(BluetoothCommParam bluetooth, CommParamType type) {
        this.audio = null;
        this.bluetooth = bluetooth;
        this.type = type;
    }

    public AudioCommParam getAudioCommParam() {
        return audio;
    }

    public BluetoothCommParam getBluetoothCommParam() {
        return bluetooth;
    }

    public CommParamType getType() {
        return type;
    }
}
