/*
 * Connects to an audio-jack device by choosing, configuring and storing an AudioAgent in the
 * inherited static agent field, which setCmdPrefix and later calls then use. With a null argument
 * it probes the device. A non-default config for type A10071623 is tried first, then one for
 * A100071142, and otherwise the driver is queried directly at two baud-rate settings. Each probe
 * path reads the product number and reports success only when it is non-empty. With an argument,
 * it raises music volume to maximum and returns the result of tryToConnect.
 */
package com.cylalix.audio.manage;

import android.content.Context;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.AgentUtil;
import com.cylalix.audio.manage.util.XmlUtil;

public class AudioManager_ICBC extends
		com.cylalix.audio.manage.AudioManager<Boolean, Context, Object> {

	private static String TAG = "AudioManager_ICBC";

	/**
	 * Has no effect until a connection has stored an agent.
	 */
	public static void setCmdPrefix(boolean prefixCmd) {
           if(agent != null){
        	   agent.setCmdPrefix(prefixCmd);
           }
	}

	/**
	 * Any exception thrown while probing is printed, and the method then returns false.
	 */
	@Override
	protected boolean doConnect(String args) {
		if (args == null) {
			String argsStr = "<><><><><><><><><><>1 deviceInfo:" + args;
			try {
				if (configList != null && configList.size() > 0) {
					
					// Which of the two non-default configs exist decides the branch taken below.
					MobileConfig mA10071623Config = getConfigByArgs("A10071623");
					MobileConfig mA100071142Config = getConfigByArgs("A100071142");
					if (mA10071623Config != null) {
						
						AudioAgent agent = new AudioAgent(mA10071623Config);
						AgentUtil.runnableConfigs(agent, mA10071623Config);
						
						// Reinitialises audio on this agent and returns an empty string when
						// neither query attempt gets a valid reply.
						String pn = AgentUtil.queryDeviceInfo(agent);
						String pnStr = "pn:" + pn;
						// The shared agent is stored before the product number is checked, so it
						// stays set even when false is returned.
						AudioManager.agent = agent;
						if (pn.equals("A10071623")) {
							AgentUtil.setUpMobileConfig(agent);
						} else if (pn.equals("A100071142")) {
							// The device reports the other model, so the first agent's audio is
							// released and an agent built from that model's config becomes the
							// shared agent.
							if (mA100071142Config != null) {
								 agent.uninitAudio();
								AudioAgent a100071142Driver = new AudioAgent(
										mA100071142Config);
								a100071142Driver.initAudio();
								AgentUtil.setUpMobileConfig(a100071142Driver);
								AudioManager.agent = a100071142Driver;
							}
						}
						if (!pn.equals("")) {
							return true;
						}
					} else if (mA100071142Config != null) {
						
						AudioAgent agent = new AudioAgent(mA100071142Config);
						AgentUtil.runnableConfigs(agent, mA100071142Config);
						
						String pn = AgentUtil.queryDeviceInfo(agent);
						String pnStr = "pn:" + pn;
						AudioManager.agent = agent;
						if (!pn.equals("")) {
							return true;
						}
					} else {
						
						 // No matching non-default config exists, so the static driver is queried
						 // at baud setting 3 first, then at setting 0 if that switch fails or the
						 // reply is empty.
						 DovilaSDKInterface.setMinAvailableAmplitude(3000);
						 DovilaSDKInterface.setEnableAmpDecode(false);
						if (DovilaSDKInterface.changeBaudrate(3)) {
							
							String pn = AgentUtil.queryDeviceInfo();
							if (pn != null) {
								
								// The reported product number is passed with configList to
								// XmlUtil.getDefaultDeviceConfig to pick the config for the shared
								// agent.
								MobileConfig mobileConfig = XmlUtil
										.getDefaultDeviceConfig(configList, pn);
								agent = new AudioAgent(mobileConfig);
								try {
									agent.setEnableAmpDecode(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!pn.equals("")) {
									return true;
								}
							}

						}
						
						if (DovilaSDKInterface.changeBaudrate(0)) {
							
							String pn = AgentUtil.queryDeviceInfo();
							if (pn != null) {
								
								MobileConfig mobileConfig = XmlUtil
										.getDefaultDeviceConfig(configList, pn);
								agent = new AudioAgent(mobileConfig);
								
								try {
									agent.setEnableAmpDecode(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!pn.equals("")) {
									return true;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			String argsStr = "<><><><><><><><><><>else deviceInfo:" + args;
			// An argument was supplied: the music stream is raised to its maximum volume before
			// connecting.
			android.media.AudioManager audioManager = (android.media.AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC),
					0);
			
			return tryToConnect(args, 3000);

		}
	}

	/**
	 * 按设备类型查找非默认SDK的配置
	 * 
	 * @param args 设备类型
	 * @return 匹配的配置, 没有则为 null
	 */

	protected MobileConfig getConfigByArgs(String args) {
		if (configList != null) {
			for (int i = 0; i < configList.size(); i++) {
				MobileConfig config = configList.get(i);
				if (config.getDeviceType() != null
						&& config.getDeviceType().equals(args)
						&& !config.isDefaultSDK()) {
					return config;
				}
			}
		}

		return null;

	}	

}
