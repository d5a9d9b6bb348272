/*
 * Drives either an AudioAgent or the static DovilaSDKInterface to configure the audio link and the
 * attached device. The product number is read by sending the fixed cmd bytes up to twice. A reply
 * counts when it ends in status 0x90 0x00, and its remaining bytes are parsed as TLV data; the
 * first element's bytes, with spaces removed, form the result. Each routine that turns the command
 * prefix off turns it back on in a finally block, and several also reset the timeout to 3000
 * there. runnableConfigs applies a MobileConfig's optional fields, where null or "n" leaves the
 * driver's setting unchanged.
 */
package com.cylalix.audio.manage.util;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.AudioAgent;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.utils.tlv.libs.TLV;
import com.cylalix.utils.tlv.libs.TLVParser;

/**
 * 设备辅助工具类,可查询设备PN
 *
 */
public class AgentUtil {

	public final static String TAG = "AgentUtil";

	/**
	 * Shared by both product-number query loops.
	 */
	private static TLVParser parser = new TLVParser(new byte[] { 0x01, 0x02,
			0x03, 0x04, 0x05, 0x06, 0x07, 0x08 });
	// 查询设备PN的指令
	private static byte[] cmd = new byte[] { (byte) 0xfe, 0x01, 0x01, 0x03, 0x00 };

	/**
	 * 初始化驱动参数
	 * 
	 * @param mobileConfig  驱动配置
	 * @param minAmplitude  最小可用振幅
	 * @return
	 */
	public static AudioAgent initDriver(MobileConfig mobileConfig, int minAmplitude) {

		AudioAgent mAgent = new AudioAgent(mobileConfig);

		mAgent.initDovilaSDK();

		mAgent.initAudio();

		// Default-SDK configs get only SDK and audio initialisation. Other configs are also
		// switched to their baud rate, given the caller's minimum amplitude with auto check off,
		// and then passed through runnableConfigs, which sets the baud rate again and may override
		// the minimum amplitude.
		if (!mobileConfig.isDefaultSDK()) {
			String baudrate_msg = "切换至波特率" + mobileConfig.getBaudrate();
			mAgent.changeBaudrate(mobileConfig.getBaudrate());
			mAgent.setMinAvailableAmplitude(minAmplitude);
			mAgent.setAutoCheck(false);
			runnableConfigs(mAgent, mobileConfig);
		}
		return mAgent;
	}

	/**
	 * 查询设备PN信息
	 * 
	 * @return
	 */
	public static String queryDeviceInfo() {
		byte[] buff = new byte[300];
		StringBuffer sb = new StringBuffer();
		try {
			// Audio is restarted and the prefix turned off with a global timeout of 1500 for the
			// raw query; the result is empty if both attempts fail or an exception is thrown.
			DovilaSDKInterface.uninitAudio();
			DovilaSDKInterface.initAudio();

			DovilaSDKInterface.setCmdPrefix(false);

			DovilaSDKInterface.setTimeOut(1500);

			DovilaSDKInterface.setEnableAmpDecode(false);

			doQueryDeviceInfoByDefault(sb, buff);

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			DovilaSDKInterface.setTimeOut(3000);

			DovilaSDKInterface.setCmdPrefix(true);

		}
		return sb.toString();
	}

	/**
	 * 查询设备PN信息
	 * 
	 * @param mAgent
	 *            通过 Jni 通信
	 * @return
	 */
	public static String queryDeviceInfo(AudioAgent mAgent) {
		byte[] buff = new byte[300];
		StringBuffer sb = new StringBuffer();
		try {

			// Unlike the static variant, the timeout here is not changed globally: 1000 is passed
			// with each transfer.
			mAgent.uninitAudio();

			mAgent.initAudio();

			mAgent.setCmdPrefix(false);

			doQueryDeviceInfo(mAgent, sb, buff);

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			mAgent.setCmdPrefix(true);
		}
		return sb.toString();
	}

	/**
	 * 重置终端回复延时、最小播放时长及前导/结尾长度参数
	 * 
	 * @param mAgent
	 */
	public static void resetDeviceParams(AudioAgent mAgent) {

		// With no agent, the static driver is used with its global timeout set to 200; with an
		// agent, 200 is passed per command instead.
		if (mAgent == null) {
			try {
				DovilaSDKInterface.setEnableAmpDecode(false);

				DovilaSDKInterface.initAudio();

				// The response-delay command for 300 is sent before the minimum-playback-length
				// command for 100; replies land in buffresp and are not inspected.
				byte[] bytes_delay_cmds = Utils
						.buildResponseDelayCommand(300);

				byte[] bytes_prelength_cmds = Utils
						.buildResponsePreLengthCommand(100);

				byte[] buffresp = new byte[300];

				DovilaSDKInterface.setCmdPrefix(false);

				DovilaSDKInterface.setTimeOut(200);

				DovilaSDKInterface.transCommand(bytes_delay_cmds,
						bytes_delay_cmds.length, buffresp);

				DovilaSDKInterface.transCommand(bytes_prelength_cmds,
						bytes_prelength_cmds.length, buffresp);

				DovilaSDKInterface.setPreLength(100);

				DovilaSDKInterface.setEndLength(100);

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				DovilaSDKInterface.setTimeOut(3000);

				DovilaSDKInterface.setCmdPrefix(true);

				// Audio is left uninitialised however the block ends.
				DovilaSDKInterface.uninitAudio();
			}
		} else {
			try {

				mAgent.initAudio();

				byte[] bytes_delay_cmds = Utils
						.buildResponseDelayCommand(300);

				byte[] bytes_prelength_cmds = Utils
						.buildResponsePreLengthCommand(100);

				byte[] buffresp = new byte[300];

				mAgent.setCmdPrefix(false);

				mAgent.transCommand(bytes_delay_cmds, bytes_delay_cmds.length,
						buffresp, 200);

				mAgent.transCommand(bytes_prelength_cmds,
						bytes_prelength_cmds.length, buffresp, 200);

				mAgent.setPreLength(100);

				mAgent.setEndLength(100);

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				mAgent.setTimeOut(3000);

				mAgent.setCmdPrefix(true);

				// As in the static branch, audio is released whether or not the commands
				// succeeded.
				mAgent.uninitAudio();
			}
		}
	}

	/**
	 * 配置驱动
	 * 
	 * @param mAgent
	 *            通过 Jni 通信
	 * @param mobileConfig
	 *            配置文件
	 */
	public static void runnableConfigs(AudioAgent mAgent,
			MobileConfig mobileConfig) {
		if (mAgent == null || mobileConfig == null) {
			return;
		}
		// The baud rate is always applied. Each later field is parsed with Integer.valueOf, which
		// throws NumberFormatException on non-numeric text; that exception is not caught here and
		// stops the remaining settings.
		mAgent.changeBaudrate(mobileConfig.getBaudrate());
		if (mobileConfig.getMinAmplitude() != null
				&& !mobileConfig.getMinAmplitude().equals("n")) {
			mAgent.setMinAvailableAmplitude(Integer.valueOf(mobileConfig
					.getMinAmplitude()));
		}

		if (mobileConfig.getSampleRate() != null
				&& !mobileConfig.getSampleRate().equals("n")) {
			mAgent.changeSampleRate(Integer.valueOf(mobileConfig
					.getSampleRate()));
		}

		if (mobileConfig.getPlayDelay() != null
				&& !mobileConfig.getPlayDelay().equals("n")) {
			mAgent.setPlayDelay(Integer.valueOf(mobileConfig.getPlayDelay()));
		}

		// The max-amplitude field is passed to setMaxAmpDecodeTime.
		if (mobileConfig.getMaxAmplitude() != null
				&& !mobileConfig.getMaxAmplitude().equals("n")) {
			mAgent.setMaxAmpDecodeTime(Integer.valueOf(mobileConfig
					.getMaxAmplitude()));
		}

		if (mobileConfig.getPreLength() != null
				&& !mobileConfig.getPreLength().equals("n")) {
			int tmp = Integer.valueOf(mobileConfig.getPreLength());
			// Values of 100 or less are ignored: "80" leaves the driver unchanged, while "150"
			// sets 150.
			if (tmp > 100)
				mAgent.setPreLength(tmp);
		}
	}

	/**
	 * 初始化设备参数
	 * 
	 * @param mAgent
	 *            通过 Jni 通信
	 * @return
	 */
	public static boolean setUpMobileConfig(AudioAgent mAgent) {

		// doConfig runs with the prefix off and a timeout of 10. Its result is returned after
		// finally restores the prefix and the 3000 timeout; a null agent or an exception yields
		// false.
		if (mAgent != null) {
			try {
				mAgent.setCmdPrefix(false);
				mAgent.setTimeOut(10);
				return mAgent.doConfig();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mAgent.setCmdPrefix(true);
				mAgent.setTimeOut(3000);
			}
		}
		return false;
	}

	/**
	 * 查询设备PN
	 * 
	 * @param mAgent
	 *            通过 Jni 通信
	 * @param sb
	 * @param buff
	 */
	private static void doQueryDeviceInfo(AudioAgent mAgent, StringBuffer sb,
			byte[] buff) {
		// Two attempts. For example, a 12-byte reply ending 0x90 0x00 leaves a 10-byte body for
		// TLV parsing, while replies of two bytes or fewer are skipped.
		for (int i = 0; i < 2; i++) {
			int length = mAgent.transCommand(cmd, cmd.length, buff, 1000);

			if (length > 2 && buff[length - 2] == (byte) 0x90
					&& buff[length - 1] == (byte) 0x00) {
				byte[] test = new byte[length - 2];
				System.arraycopy(buff, 0, test, 0, test.length);
				TLV[] tlvs = parser.getTLVs(test);
				if (tlvs != null && tlvs.length != 0 && tlvs[0].getData() != null
						&& tlvs[0].getData().length > 0) {
					// Decoded with the platform default charset; the loop stops at the first
					// non-empty value, so sb holds at most one product number.
					String pn = new String(tlvs[0].getData());
					pn = pn.replaceAll(" ", "");
					sb.append(pn);
					String pn_msg = "PN:" + pn;
					break;
				}
			}
		}
	}

	/**
	 * 查询设备PN
	 * 
	 * @param sb
	 * @param buff
	 */
	private static void doQueryDeviceInfoByDefault(StringBuffer sb, byte[] buff) {
		for (int i = 0; i < 2; i++) {
			// Same checks as the agent variant, but through the static driver, whose timeout the
			// caller has already set.
			int length = DovilaSDKInterface.transCommand(cmd, cmd.length, buff);

			if (length > 2 && buff[length - 2] == (byte) 0x90
					&& buff[length - 1] == (byte) 0x00) {
				byte[] test = new byte[length - 2];
				System.arraycopy(buff, 0, test, 0, test.length);
				TLV[] tlvs = parser.getTLVs(test);
				if (tlvs != null && tlvs.length != 0 && tlvs[0].getData() != null
						&& tlvs[0].getData().length > 0) {
					String pn = new String(tlvs[0].getData());
					pn = pn.replaceAll(" ", "");
					sb.append(pn);
					String pn_msg = "PN:" + pn;
					break;
				}
			}
		}
	}

	/**
	 * 误码率测试
	 * 
	 * @param mAgent
	 *            通过 Jni 通信
	 * @return
	 */
	public static boolean doCommTest(AudioAgent mAgent) {
		try {
			mAgent.setCmdPrefix(false);
			
			// For i = 0 and 1, i*4 gives random payloads of 0 and then 4 bytes; the test passes as
			// soon as a reply ends in 0x90 0x00.
			Loop: for (int i = 0; i < 2; i++) {
				byte[] cmds = Utils.getByteCmd(i * 4);
				byte[] response = new byte[300];
				int len = mAgent.transCommand(cmds, cmds.length, response, 3000);
				String responseStr = "response结果:"
						+ Utils.bytesToHexString(response, len);
				System.out.println(responseStr);
				// Replies shorter than two bytes, including zero or negative lengths, move on to
				// the next attempt.
				if (len < 2)
					continue Loop;
				if (response[len - 2] == (byte) 0x90
						&& response[len - 1] == (byte) 0X00)
					return true;

			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			mAgent.setCmdPrefix(true);
		}
	}

}
