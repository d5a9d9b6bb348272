/*
 * Holds the audio-link configuration that the encoder, decoder, play and record threads read: baud
 * and sample rates, volume, wave shape, output voltage, buffer multipliers, frame length, record
 * source and the notification Handler. initSetting copies an AudioCommParam into the fields. The
 * get*Thread, getEncode and getDecode methods then build new objects that are given this instance.
 * Buffer multipliers and the Handler are not part of AudioCommParam, so they keep their defaults
 * (2, 4, null) until their setters are called.
 */
package com.teltalor.het.setting;

import android.media.MediaRecorder.AudioSource;
import android.os.Handler;

import com.teltalor.het.decode.Decode;
import com.teltalor.het.decode.SquareDecode;
import com.teltalor.het.encode.Encode;
import com.teltalor.het.encode.SineEncodeForProtocol;
import com.teltalor.het.encode.SquareEncodeForProtocol;
import com.teltalor.het.link.DecodeThread;
import com.teltalor.het.link.PlayThread;

public class CSetting {

	/**
	 * Smallest frame length that initSetting accepts; setFrameMaxLength itself does not check it.
	 */
	public static final int FRAME_LENGTH_MIN = 64;
	
	public static final int WAVE_SHAPE_SINE = 0;
	public static final int WAVE_SHAPE_SQUARE = 1;

	protected int waveShape = WAVE_SHAPE_SQUARE;
	protected int playBaudRate = 3675;		
	protected int playSampleRate = 44100;		
	protected float playVolume = 1.0f;													///< 播放音量大小
	protected int recordBaudRate = 3675;																///< 录音速率	
	protected int recordSampleRate = 44100;												///< 录音所用采样率
	protected int deviceOutputVoltage = 3300;														///< 硬件设备输出电压	
	protected int playBufRate = 2;														///< 播放缓冲区大小为最小的2倍																
	protected int recordBufRate = 4;														///< 录音缓冲区大小为最小的4倍
	protected int frameMaxLength = 256;															///< 传输数据帧最大长度
	protected int recordSource = AudioSource.MIC;													///< 录音方式

	/**
	 * Set only through setRoutineHandler or the copy constructor. RecordThread copies it when
	 * constructed, so a handler set later is not seen by an existing thread.
	 */
	protected Handler mRountineHandler = null;														///< 协议通知消息处理Handler


	public CSetting()
	{
		initSetting(null);
	}
	
	public CSetting(AudioCommParam param)
	{
		initSetting(param);
	}
	
	// 复制构造函数
	public CSetting(CSetting setting)
	{
		// Copies all twelve fields; the Handler reference is shared, not duplicated.
		deviceOutputVoltage = setting.deviceOutputVoltage;
		frameMaxLength = setting.frameMaxLength;
		mRountineHandler = setting.mRountineHandler;
		playBaudRate = setting.playBaudRate;
		playBufRate = setting.playBufRate;
		playSampleRate = setting.playSampleRate;
		playVolume = setting.playVolume;
		recordBaudRate = setting.recordBaudRate;
		recordSampleRate = setting.recordSampleRate;
		recordSource = setting.recordSource;
		recordBufRate = setting.recordBufRate;
		waveShape = setting.waveShape;
	}

	public Decode getDecode() {

		// Always a square-wave decoder, whatever waveShape holds.
		return new SquareDecode(); 
	}
	
	/*
	 * 获取其他模块对象
	 */
	public DecodeThread getDecodeThread()
	{
		return new DecodeThread(this);
	}

	public int getDeviceOuputVoltage() {
		return deviceOutputVoltage;
	}

	public Encode getEncode() {

		// Sine only for WAVE_SHAPE_SINE (0); any other value, such as the AudioCommParam default
		// of 1, gives the square encoder.
		return (getWaveShape()==WAVE_SHAPE_SINE) ? new SineEncodeForProtocol(this)
				: new SquareEncodeForProtocol(this);
	}

	public int getFrameMaxLength() {
		return frameMaxLength;
	}

	public int getPlayBaudRate(){
		return playBaudRate;
	}
	
	public int getPlayBufRate(){
		return playBufRate;
	}
	
	public int getPlaySampleRate(){
		return playSampleRate;
	}
	
	public PlayThread getPlayThread()
	{
		return new PlayThread(this);
	}
	
	public float getPlayVolume(){
		return playVolume;
	}

	public int getRecordBaudRate(){
		return recordBaudRate;
	}
	
	public int getRecordBufRate(){
		return recordBufRate;
	}
	
	public int getRecordSampleRate(){
		return recordSampleRate;
	}
	
	public int getRecordSource(){
		return recordSource;
	}
	
	public Handler getRoutineHandler(){
		return mRountineHandler;
	}
	
	public int getWaveShape() {
		return waveShape;
	}
	
	public void initSetting(AudioCommParam param)
	{	
		// A null param means AudioCommParam defaults, for example frame length 256 and both sample
		// rates 44100.
		if( param == null )
		{
			param = new AudioCommParam();
		}

		// Checked before any setter runs, so a rejected param leaves the fields unchanged; a frame
		// length of 32 throws, while 64 is accepted.
		if( param.XCP_getFrameLength() < FRAME_LENGTH_MIN )
			throw new IllegalArgumentException("CSetting : initSetting argument param's framelength is too small,it should be larger than 64");
		
		// short values from AudioCommParam widen to int here.
		setPlayBaudRate(param.XCP_getSendBaud());
		setRecordBaudRate(param.XCP_getRecvBaud());
		setPlayVolume(param.XCP_getSendVolume());
		setWaveShape(param.XCP_getWave());
		setDeviceOuputVoltage(param.XCP_getVoltage());				
		setFrameMaxLength(param.XCP_getFrameLength());
		setRecordSource(param.XCP_getAudioSource());
		setPlaySampleRate(param.XCP_getPlaySampleFrequency());
		setRecordSampleRate(param.XCP_getRecordSampleFrequency());
	}
	
	public void setDeviceOuputVoltage(int voltage) {
		deviceOutputVoltage = voltage;
	}

	public void setFrameMaxLength(int macFrameLength) {
		frameMaxLength = macFrameLength;
	}

	public void setPlayBaudRate(int sendBaudRate){
		playBaudRate = sendBaudRate;
	}
	
	public void setPlayBufRate(int bufRate){
		playBufRate = bufRate;
	}

	public void setPlaySampleRate(int sampleRate){
		playSampleRate = sampleRate;
	}
	
	public void setPlayVolume(float sendVolume){
		playVolume = sendVolume;
	}
	
	public void setRecordBaudRate(int recordBaudRate){
		this.recordBaudRate = recordBaudRate;
	}
	
	public void setRecordBufRate(int bufRate){
		recordBufRate = bufRate;
	}
	
	public void setRecordSampleRate(int sampleRate){
		recordSampleRate = sampleRate;
	}

	public void setRecordSource(int source){
		recordSource = source;
	}

	public void setRoutineHandler(Handler handler){
		mRountineHandler = handler;
	}

	public void setWaveShape(int waveShape) {
		this.waveShape = waveShape;
	}

	// 日志信息
	@Override
	public String toString()
	{
		// Buffer multipliers and the Handler are not included.
		String result = " setting: wave = " + waveShape 
				+ "; sendBaudrate = " + playBaudRate	
				+ "; sendVolume = " + playVolume
				+ "; recvBaudrate = " + recordBaudRate
				+ "; ; voltage = " + deviceOutputVoltage 
				+ "; AudioSource = " + recordSource
				+ "; FrameLength = " + frameMaxLength
				+ "; sendSampleRate = " + playSampleRate
				+ "; recvSampleRate = " + recordSampleRate;

		return super.toString() + result;
	}
}
