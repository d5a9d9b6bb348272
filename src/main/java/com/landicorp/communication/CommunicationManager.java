package com.landicorp.communication;

/**
 * Holder of the reader link used by the audio-reader test screen. The screen only creates it.
 */
public class CommunicationManager {

    public CommunicationManager() {
    }
}
