// Stand-in for the Landi EMV communication library's channel parameters (com.landicorp.emv.comm.api.CommParameter).
package com.landicorp.emv.comm.api;

import com.landicorp.robert.comm.setting.AudioCommParam;

public class CommParameter {
    private final AudioCommParam audio;

    public CommParameter(AudioCommParam audio) {
        this.audio = audio;
    }

    public AudioCommParam getAudioCommParam() {
        return audio;
    }
}
