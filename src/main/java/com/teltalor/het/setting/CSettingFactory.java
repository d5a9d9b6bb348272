/*
 * Builds CSetting objects, either from AudioCommParam defaults or from a given param. When the
 * param is null, it first tries to load one through CommParamLoader with the audio tag.
 */
package com.teltalor.het.setting;

import com.teltalor.het.control.Logger;

public class CSettingFactory 
{
	public static final String LOG_FILENAME = "I-CSettingFactory.txt";													///< 日志文件路径
	private static final String TAG_AUDIO_STRING = "audio";
	private static final String PATH_RESOURCE_STRING = "com/teltalor/het/setting/CommParams.xml";
	
	
	/**
	 * create:创建一个CSetting 
	 * 功能：创建一个CSetting并初始化
	 * @param   无
	 * @return  CSetting 新建的设置
	 */
	public static CSetting create()
	{
		return new CSetting();
	}
	
	/**
	 * create:创建一个CSetting 
	 * 功能：创建一个CSetting并初始化
	 * @param   AudioCommParam  音频设置信息
	 * @return  CSetting 新建的设置
	 */
	public static CSetting create(AudioCommParam param)
	{
		// param 为空的话由Loader从资源文件加载
		Logger.shareInstance().writeLog(LOG_FILENAME, "create argument = "+param);
		
		if( param == null )
		{
			Logger.shareInstance().writeLog(LOG_FILENAME, "create path = " + PATH_RESOURCE_STRING);
			CommParamLoader<AudioCommParam> cpl = new CommParamLoader<AudioCommParam>(TAG_AUDIO_STRING);	
			// If the loader yields null, CSetting falls back to AudioCommParam defaults; a loaded
			// frame length under 64 makes the constructor throw IllegalArgumentException.
			param = cpl.LoadFromResource(PATH_RESOURCE_STRING);
		}		
		
		CSetting csetting = new CSetting(param);
		
		Logger.shareInstance().writeLog(LOG_FILENAME, "create setting = "+csetting);
		
		return csetting;
	}
}
