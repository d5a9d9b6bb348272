package com.teltalor.het.setting;

import com.teltalor.het.control.Logger;

/** 
 * AudioCommParam 为该协议中的AudioComm参数设置类
 * 设备与本系统采用AudioComm进行通信 
 *
 */
public class AudioCommParam  implements Cloneable{				

	private static final String LOG_FILENAME = "I-AudioCommParam.txt";					///< 日志文件路径
	
	/**
	 * 1 matches CSetting.WAVE_SHAPE_SQUARE. Only 0 (WAVE_SHAPE_SINE) selects the sine encoder.
	 */
	private int wave = 1;																///< AudioComm使用波形方式
	/**
	 * Baud, voltage and frame length are shorts, so they hold at most 32767. CSetting widens them
	 * to int.
	 */
	private short sendBaud = 3675;														///< AudioComm发送速率
	private float sendVolume = 1;														///< AudioComm发送音量
	private short recvBaud = 3675;														///< AudioComm接收速率
	/**
	 * Passed through CSetting to RecordThread, which replaces any source outside its accepted list
	 * with MIC.
	 */
	private int audioSource = 1;															///< AudioComm录音设置
	/**
	 * A CSetting built without a parameter ends up with this 1500, not its own 3300 default,
	 * because initSetting copies it over.
	 */
	private short voltage = 1500;														///< AudioComm电平
	/**
	 * CSetting.initSetting rejects values below 64.
	 */
	private short frameLength = 256;													///< AudioComm帧长信息
	private int playSampleFrequency = 44100;												///< AudioComm播放的采样频率
	private int recordSampleFrequency = 44100;												///< AudioComm录音的采样频率
	
	/**
	 * AudioCommParam 构造器
	 */
	public AudioCommParam()
	{
	}

	/**
	 * AudioCommParam 构造器
	 * 功能:构造方法,初始化协议中的AudioComm设置
	 * @param   int 音频wave形式
	 * @param   short AudioComm发送速率
	 * @param   float AudioComm发送音量
	 * @param   short AudioComm接收速率
	 * @param   short AudioComm接收电平
	 * @param   int AudioComm录音设置
	 * @param   short AudioComm帧长设置
	 * @param   String 日志信息字符串
	 */
	public AudioCommParam(int aWave, short aSendBaud, float aSendVolume,
						  short aRecvBaud, short aVoltage, int aAudioSource, short aFrameLength,String aLog)
	{
		wave = aWave;
		sendBaud = aSendBaud;
		sendVolume = aSendVolume;
		recvBaud = aRecvBaud;
		audioSource = aAudioSource;
		voltage = aVoltage;
		frameLength = aFrameLength;
		
		// 采样频率使用默认值
		playSampleFrequency = 44100;
		// Both sample rates are reset to 44100 whatever the other arguments are. Change them with
		// the setters after construction.
		recordSampleFrequency = 44100;
	}

	/**
	 * XCP_getAudioSource 获取参数中的AudioComm录音设置
	 * 功能:获取协议系统中，AudioComm的录音设置
	 * 参数:无
	 * @return  int:AudioComm录音设置
	 */
	public int XCP_getAudioSource() {
		return audioSource;
	}

	/**
	 * XCP_getFrameLength 获取参数中的AudioComm帧长信息
	 * 功能:获取协议系统中，AudioComm的帧长信息
	 * 参数:无
	 * @return  short:AudioComm帧长信息
	 */
	public short XCP_getFrameLength() {
		return frameLength;
	}
	
	/**
	 * XCP_getPlaySampleFrequency 获取参数中的AudioComm采样频率
	 * 功能:获取协议系统中，AudioComm的采样频率
	 * 参数:无
	 * @return  int:AudioComm采样频率
	 */
	public int XCP_getPlaySampleFrequency() {
		return playSampleFrequency;
	}
	
	/**
	 * XCP_getRecordSampleFrequency 获取参数中的AudioComm录音采样频率
	 * 功能:获取协议系统中，AudioComm录音的采样频率
	 * 参数:无
	 * @return  int:AudioComm录音采样频率
	 */
	public int XCP_getRecordSampleFrequency() {
		return recordSampleFrequency;
	}

	/**
	 * XCP_getRecvBaud 获取参数中的AudioComm接收速率
	 * 功能:获取协议系统中，AudioComm的接收速率
	 * 参数:无
	 * @return  short:AudioComm接收速率
	 */
	public short XCP_getRecvBaud() {
		return recvBaud;
	}

	/**
	 * XCP_getSendBaud 获取参数中的AudioComm发送速率
	 * 功能:获取协议系统中，AudioComm的发送速率
	 * 参数:无
	 * @return  short:AudioComm发送速率
	 */
	public short XCP_getSendBaud() {
		return sendBaud;
	}

	/**
	 * XCP_getSendVolume 获取参数中的AudioComm发送音量
	 * 功能:获取协议系统中，AudioComm的发送音量
	 * 参数:无
	 * @return  float:AudioComm发送音量
	 */
	public float XCP_getSendVolume() {
		return sendVolume;
	}

	/**
	 * XCP_getVoltage 获取参数中的AudioComm接收电平
	 * 功能:获取协议系统中，AudioComm的接受电平
	 * 参数:无
	 * @return  short:AudioComm电平信息
	 */
	public short XCP_getVoltage() {
		return voltage;
	}

	/**
	 * XCP_getWave 获取参数中的AudioComm发送波形方式
	 * 功能:获取协议系统中，AudioComm的音频发送方式
	 * 参数:无
	 * @return  int:AudioComm音频发送方式
	 */
	public int XCP_getWave() {
		return wave;
	}

	/**
	 * XCP_setAudioSource 设定AudioComm录音设置
	 * 功能:设定协议系统中AudioComm的录音设置
	 * 参数:int:AudioComm的录音设置
	 * @return  无
	 */
	public void XCP_setAudioSource(int aAudioSource) {
		audioSource = aAudioSource;
	}

	/**
	 * XCP_setFrameLength 设定AudioComm帧长信息
	 * 功能:设定协议系统中AudioComm的帧长信息
	 * 参数:short:AudioComm的帧长信息
	 * @return  无
	 */
	public void XCP_setFrameLength(short aFrameLength) {
		frameLength = aFrameLength;
	}
	
	/**
	 * XCP_setPlaySampleFrequency 设定AudioComm采样频率
	 * 功能:设定协议系统中AudioComm的播放采样频率
	 * 参数:int:AudioComm的播放采样频率
	 * @return  无
	 */
	public void XCP_setPlaySampleFrequency(int aPlaySampleFrequency) {
		playSampleFrequency = aPlaySampleFrequency;
	}
	
	/**
	 * XCP_setRecordSampleFrequency 设定AudioComm录音采样频率
	 * 功能:设定协议系统中AudioComm的录音采样频率
	 * 参数:int:AudioComm的录音采样频率
	 * @return  无
	 */
	public void XCP_setRecordSampleFrequency(int aRecordSampleFrequency) {
		recordSampleFrequency = aRecordSampleFrequency;
	}

	/**
	 * XCP_setRecvBaud 设定AudioComm接收速率
	 * 功能:设定协议系统中AudioComm的接收速率
	 * 参数:short:AudioComm的接收速率
	 * @return  无
	 */
	public void XCP_setRecvBaud(short aRecvBaud) {
		recvBaud = aRecvBaud;
	}

	/**
	 * XCP_setSendBaud 设定AudioComm发送速率
	 * 功能:设定协议系统中AudioComm的发送速率
	 * 参数:short:AudioComm的发送速率
	 * @return  无
	 */
	public void XCP_setSendBaud(short aSendBaud) {
		sendBaud = aSendBaud;
	}

	/**
	 * XCP_setSendVolume 设定AudioComm发送音量
	 * 功能:设定协议系统中AudioComm的发送音量
	 * 参数:float:AudioComm的发送音量
	 * @return  无
	 */
	public void XCP_setSendVolume(float aSendVolume) {
		sendVolume = aSendVolume;
	}

	/**
	 * XCP_setVoltage 设定AudioComm接收电平
	 * 功能:设定协议系统中AudioComm的接受电平
	 * 参数:short:AudioComm的接收电平
	 * @return  无
	 */
	public void XCP_setVoltage(short aVoltage) {
		voltage = aVoltage;
	}

	/**
	 * XCP_setWave 设定AudioComm发送波形方式
	 * 功能:设定协议系统中AudioComm的音频发送方式
	 * 参数:int:AudioComm的音频发送方式
	 * @return  无
	 */
	public void XCP_setWave(int aWave) {
		wave = aWave;
	}
	
	// 使用浅复制
	/**
	 * clone:克隆方法
	 * 功能:利用Java的的克隆机制,克隆出一个当前对象的复制
	 * 参数:无
	 * @return  AudioCommParam:产生的复制
	 */
	@Override
	public AudioCommParam clone()
	{
		try 
		{
			// Every field is a primitive, so the shallow copy shares nothing with the original and
			// can be changed on its own.
			return (AudioCommParam) super.clone();
		}
		catch (CloneNotSupportedException e) 
		{
			Logger.shareInstance().writeLog(LOG_FILENAME, "AudioCommParam : clone throw CloneNotSupportedException = "+e.getMessage());
			return null;
		}
	}
	
	// 日志信息
	@Override
	public String toString()
	{

		String result = " { wave = "+wave+" sendBaud = "+sendBaud+" sendVolume = "+sendVolume+" recvBaud = "+recvBaud+" audioSource = "+audioSource
				+" voltage = "+voltage+" frameLength = "+frameLength+" playSampleFrequency = "+playSampleFrequency+" recordSampleFrequency = "+recordSampleFrequency+" } ";
		// Prefixed with Object.toString so log lines identify the instance.
		return super.toString()+result;
		
	}

}
