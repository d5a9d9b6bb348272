// Stand-in for the Landi communication library's audio-jack parameters
// (com.landicorp.robert.comm.setting.AudioCommParam).
package com.landicorp.robert.comm.setting;

public class AudioCommParam {
    private int wave = 1;
    private short sendBaud = 3200;
    private float sendVolume = 1.0f;
    private short recvBaud = 3200;
    private short voltage = 1000;
    private int audioSource = 1;
    private short frameLength = 512;
    private int playSampleFrequency = 44100;
    private int recordSampleFrequency = 44100;

    public int XCP_getWave() { return wave; }
    public void XCP_setWave(int v) { wave = v; }
    public short XCP_getSendBaud() { return sendBaud; }
    public void XCP_setSendBaud(short v) { sendBaud = v; }
    public float XCP_getSendVolume() { return sendVolume; }
    public void XCP_setSendVolume(float v) { sendVolume = v; }
    public short XCP_getRecvBaud() { return recvBaud; }
    public void XCP_setRecvBaud(short v) { recvBaud = v; }
    public short XCP_getVoltage() { return voltage; }
    public void XCP_setVoltage(short v) { voltage = v; }
    public int XCP_getAudioSource() { return audioSource; }
    public void XCP_setAudioSource(int v) { audioSource = v; }
    public short XCP_getFrameLength() { return frameLength; }
    public void XCP_setFrameLength(short v) { frameLength = v; }
    public int XCP_getPlaySampleFrequency() { return playSampleFrequency; }
    public void XCP_setPlaySampleFrequency(int v) { playSampleFrequency = v; }
    public int XCP_getRecordSampleFrequency() { return recordSampleFrequency; }
    public void XCP_setRecordSampleFrequency(int v) { recordSampleFrequency = v; }
}
