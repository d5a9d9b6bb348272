/*
 * Re-signs through DeviceApi, whose connection result comes back through the DeviceDelegate
 * callbacks rather than from the connect call. StartReElecSign builds a fresh DeviceApi wired to
 * the delegate, then a worker thread initialises Bluetooth and connects. onConnectedDevice then
 * reads the serial into sn and calls checkSn(). MAC generation is a direct call on the same
 * deviceApi, so it needs a prior StartReElecSign or buildElecSignDataInit. The delegate's other
 * callbacks are empty, apart from logging on disconnect.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.util.HashMap;

public class ReElecSignTianYuService extends BaseReElecSignService {

	private DeviceApi deviceApi;
	private DeviceDelegate delegate;

	public ReElecSignTianYuService(Context context, ReElecSignInterface reElecSignInterface) {
		super(context, reElecSignInterface);
	}

	@Override
	public String generateMacWithPos(String macXORSource) {
		mac = null;
		// The hex input text is decoded to bytes and MACed with master-key index 0. The result
		// comes back as a string and is upper-cased.
		mac = deviceApi.getMacWithMKIndex(0, Utils.hexString2ByteArray(macXORSource));
		mac = mac.toUpperCase();
		return mac;
	}

	@Override
	public void StartReElecSign(DevInfo chooseDevice, String signSn) {
		this.signSn = signSn;
		delegate = new DeviceDelegate();
		deviceApi = new DeviceApi(context);
		deviceApi.setDelegate(delegate);
		this.chooseDevice = chooseDevice;
		startOpenDev();
	}
	
	private void startOpenDev() {
		new Thread() {
			public void run() {
				try {
					// Attaches a message queue to this worker thread, because Android throws if a
					// Handler is created on a thread without one.
					Looper.prepare();
					deviceApi.initDevice("BlueToothDevice");
					deviceApi.connectDevice(chooseDevice.getId());
				} catch (Exception e) {
					reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
				}
			};
		}.start();
	}
	
	private void getSn() {
		try {
			sn = deviceApi.getDeviceSN();
			Utils.isLogInfo("PosDevice.reElec", "获取Sn：" + sn, false);
			checkSn();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.reElec", "获取Sn失败：" + Log.getStackTraceString(e), false);
			reElecSignInterface.checkSn(false, "Sn获取异常");
		}
	}

	@Override
	public void close(final String deviceId) {
		new Thread() {
			public void run() {
				// Disconnects through a newly created DeviceApi rather than the session's
				// instance. closeDev() is reported straight away, not after the disconnect
				// finishes.
				deviceApi = new DeviceApi(context);
				deviceApi.cancel();
				deviceApi.disconnectDevice();
			};
		}.start();
		reElecSignInterface.closeDev();
	}

	@Override
	public void buildElecSignDataInit() {
		delegate = new DeviceDelegate();
		deviceApi = new DeviceApi(context);
		deviceApi.setDelegate(delegate);
	}
	
	class DeviceDelegate implements IDeviceDelegate {

        public DeviceDelegate() {
        }

        @Override
        public void onConnectedDevice(boolean connected) {
            Utils.isLogInfo("PosDevice.reElec", "设备已连接", false);
            // The serial is read on every connection callback, whatever value the connected flag
            // carries.
            getSn();
        }

        @Override
        public void onReadCard(HashMap t) {
        }

        @Override
        public void onUpdateWorkingKey(boolean[] succ) {
        }

        @Override
        public void onReadCardData(HashMap decodedData) {
        }

        @Override
        public void onDownGradeTransaction(HashMap res) {
        }

        @Override
        public void onUpdateMainKey(boolean succ) {
        }

        @Override
        public void onGetMacWithMKIndex(byte[] macData) {
        }

        @Override
        public void onDisconnectedDevice(boolean disconnected) {
            if (disconnected) {
            	Utils.isLogInfo("PosDevice.reElec", "设备已断开", false);
            }
        }

		@Override
		public void onWaitingcard() {
		}
    }
}
