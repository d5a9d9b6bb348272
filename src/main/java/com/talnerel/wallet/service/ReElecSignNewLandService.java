/*
 * Connects to a reader through the DeviceController wrapper, obtained from OApplication with the
 * ME30 device type and a listener for connection-close events. StartReElecSign stores the session
 * data, then runs connect and serial lookup on a worker thread. The serial comes from the device
 * KSN, converted from hex text, and is passed to checkSn(). Calls on controller block, so errors
 * arrive as exceptions and are reported through checkSn(false, ...). generateMacWithPos relies on
 * controller having been set by a session or by buildElecSignDataInit.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.DeviceEventListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.newland.ByteUtils;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.DeviceControllerImpl;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.util.Utils;

public class ReElecSignNewLandService extends BaseReElecSignService {

	private DeviceController controller;
	private DeviceEventListener<ConnectionCloseEvent> deviceEventListener;

	public ReElecSignNewLandService(Context context, ReElecSignInterface reElecSignInterface) {
		super(context, reElecSignInterface);
	}

	@Override
	public String generateMacWithPos(String macXORSource) {
		Utils.isLogInfo("PosDevice.reElec", "macXORSource = " + macXORSource, true);
		// The input is hex text, decoded to bytes before the MAC. The returned bytes become a
		// String through the platform default charset, with no hex encoding.
		byte[] bMac = controller.caculateMac(ByteUtils.hexString2ByteArray(macXORSource));
		mac = "";
		mac = new String(bMac);
		Utils.isLogInfo("PosDevice.reElec", "strMac = " + mac, true);
		return mac;
	}
	
	@Override
	public void StartReElecSign(DevInfo chooseDevice, String signSn) {
		this.signSn = signSn;
		// The listener must exist before startOpenDev passes it to getNewLandInstance.
		deviceEventListener = new MyDeviceEventListener();
		this.chooseDevice = chooseDevice;
		new Thread(){
			@Override
			public void run() {
				startOpenDev();
			}
		}.start();
	}
	
	private void startOpenDev() {
		try {
			controller = OApplication.getNewLandInstance(context, NLDeviceType.ME30, chooseDevice.getId(), deviceEventListener);
			controller.connect();
			getDeviceSn();
		} catch (DeviceOutofLineException e) {
			reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
		} catch (Exception e) {
			Utils.isLogError("PosDevice.reElec", "连接设备异常：" + Log.getStackTraceString(e), false);
			reElecSignInterface.checkSn(false, "连接设备异常");
		}
	}
	
	private void getDeviceSn() {
		try {
			DeviceInfo deviceInfo = controller.getDeviceInfo();
			sn = deviceInfo.getKSN();
			// The KSN arrives as hex text, and converting it gives the serial that checkSn()
			// receives through sn.
			sn = Utils.convertHexToString(sn);
			if (!sn.isEmpty()) {
				Utils.isLogInfo("PosDevice.reElec", "获取SN成功：" + sn, false);
				checkSn();
			} else {
				Utils.isLogError("PosDevice.reElec", "sn获取失败:" + sn, false);
				reElecSignInterface.checkSn(false, "Sn获取失败");
			}
		} catch (Exception e) {
			Utils.isLogError("PosDevice.reElec", "获取设备信息异常：" + Log.getStackTraceString(e), false);
			reElecSignInterface.checkSn(false, "获取设备信息异常");
		}
	}

	@Override
	public void close(String deviceId) {
		new Thread(){
			public void run() {
				// Destroys the shared controller instance on a worker thread. closeDev() below is
				// reported straight away, without waiting for destroy to finish.
				controller = DeviceControllerImpl.getInstance();
				controller.destroy();
			}
		}.start();
		reElecSignInterface.closeDev();
	}

	@Override
	public void buildElecSignDataInit() {
		controller = DeviceControllerImpl.getInstance();
	}

	class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {

		@Override
		public void onEvent(ConnectionCloseEvent event, Handler handle) {
			// A successful close is only logged, while a failed close is reported to the caller as
			// a serial-check failure.
			if (event.isSuccess()){
				Utils.isLogError("PosDevice.reElec", "设备被客户主动断开", false);
			}
			if (event.isFailed()) {
				reElecSignInterface.checkSn(false, "设备链接异常断开");
				Utils.isLogError("PosDevice.reElec", "设备链接异常断开：" + event.getException().getMessage(), false);
			}
		}

		@Override
		public Handler getUIHandler() {
			// No UI handler is supplied for event delivery.
			return null;
		}
	}
}
