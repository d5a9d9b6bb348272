/*
 * Reads a reader's serial number through SmitSDJ, supplying the device-specific steps of
 * BaseGetSnService. ExtraGetSn creates and starts the SmitSDJ object with the listener, and
 * startOpenDev connects to the chosen device. The connected callback then issues command 8747, and
 * onResponse parses the JSON reply and reports a trimmed device_sn. startOpenDev and ExtraClose
 * both use smit, so ExtraGetSn has to run first.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;

import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

import java.util.List;

import org.json.JSONObject;

import smit.oem.SmitSDJ;
import smit.oem.SmitSDJ.OnSmitSDJListener;

public class GetSnGuoWeiServiceNew extends BaseGetSnService {

	private final boolean isLog = true;
	private String sn;
	private SmitSDJ smit;

	@Override
	public void ExtraGetSn() {
		smit = new SmitSDJ(context, OApplication
				.getInitString(3));
		smit.setOnSmitSDJListener(onSmitListener);
		smit.start();
	}

	@Override
	public void startOpenDev() {
		Utils.isLogInfo(TAG, "chooseDevice.getId() = " + chooseDevice.getId(), true);
		smit.connect(chooseDevice.getId());
	}

	/**
	 * 关闭服务
	 */
	protected void ExtraClose() {
		// Disconnects only when a device has been chosen; otherwise nothing happens.
		if (chooseDevice != null) {
			smit.disconnect(chooseDevice.getId());
		}
	}

	/**
	 * 回调接口
	 */
	private OnSmitSDJListener onSmitListener = new OnSmitSDJListener() {

		@Override
		public void onError(int arg0, String arg1) {
			Utils.isLogError(TAG, "OnError = " + arg0 + ",msg = " + arg1, true);
			getSnInterface.getsn(false, "", "", "", "");
		}

		@Override
		public void onDeviceDisconnect(BluetoothDevice arg0) {
			// A disconnect reports closeDev to the caller and stops the SmitSDJ object.
			getSnInterface.closeDev();
			smit.stop();
		}

		@Override
		public void onDeviceConnected(BluetoothDevice arg0) {
			Utils.isLogInfo(TAG, "设备连接成功", isLog);
			// 8747：获取设备信息
			smit.exec(8747, null);
		}

		@Override
		public void onFoundDevice(List<BluetoothDevice> arg0,
				BluetoothDevice arg1) {

		}

		/**
		 * 请求返回
		 */
		@Override
		public void onResponse(int resCode, Object resMsg) {
			switch (resCode) {
			case 8747:
				Utils.isLogInfo(TAG, "获取设备信息：" + resMsg, isLog);
				try {
					JSONObject jsonObject = new JSONObject((String) resMsg);
					// Only status 00 counts as success. Any other status is reported as failure
					// with empty strings.
					if (jsonObject.getString("status").equals("00")) {
						sn = jsonObject.getString("device_sn");
						// Keeps the last 12 characters, e.g. a 16-character value yields
						// characters 4 to 15. A shorter value throws. Like a JSON error, it is
						// printed and reported as a failed getsn call.
						sn = sn.substring(sn.length()-12, sn.length());
						getSnInterface.getsn(true, "", chooseDevice.getId(),
								chooseDevice.getName(), sn);
					} else {
						Utils.isLogInfo(TAG, "获取国微Sn失败", isLog);
						getSnInterface.getsn(false, "", "", "", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					getSnInterface.getsn(false, "", "", "", "");
				}

				break;
			// Responses to other commands are ignored.
			default:
				break;
			}
		}

		@Override
		public void onScanFinished(List<BluetoothDevice> arg0) {

		}
	};

}
