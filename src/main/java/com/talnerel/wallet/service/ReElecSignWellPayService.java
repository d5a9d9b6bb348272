/*
 * Re-signs through the MposReader singleton, and this class itself serves as the reader's
 * Bluetooth connect listener. StartReElecSign stores the session data and connects on a worker
 * thread. connectSuccess then reads getCSN() into sn and passes it to checkSn(). connectFailed and
 * deviceDisconnect report failures back through reElecSignInterface.
 */
package com.talnerel.wallet.service;

import android.content.Context;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.Utils;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.MposDeviceInfo;
import com.fennevia.xms.mpos.reader.MposReader;
import com.fennevia.xms.mpos.reader.PublicInterface;

public class ReElecSignWellPayService extends BaseReElecSignService implements PublicInterface.ConnectDeviceListener {

	private MposReader reader;

	public ReElecSignWellPayService(Context context, ReElecSignInterface reElecSignInterface) {
		super(context, reElecSignInterface);
	}

	@Override
	public String generateMacWithPos(String macXORSource) {
		// The source is sent as ASCII bytes, and the MAC bytes are returned as a hex string.
		byte[] result = reader.calMac(ISO8583Utile.getAsciiBytes(macXORSource));
		mac = StringUtil.byte2HexStr(result);
		return mac;
	}

	@Override
	public void StartReElecSign(DevInfo chooseDevice, String signSn) {
		this.signSn = signSn;
		this.chooseDevice = chooseDevice;
		reader = MposReader.getInstance(context);
		startOpenDev();
	}
	
	private void startOpenDev() {
		reader = MposReader.getInstance(context);
		new Thread() {
			@Override
			public void run() {
				reader.connectDeviceWithBluetooth(chooseDevice.getId(), ReElecSignWellPayService.this);
			}
		}.start();
	}

	@Override
	public void close(String deviceId) {
		new Thread() {
			@Override
			public void run() {
				reader.disconnectLink();
			}
		}.start();
		// closeDev() is reported immediately, while the disconnect itself runs later on the worker
		// thread.
		reElecSignInterface.closeDev();
	}

	@Override
	public void buildElecSignDataInit() {
		reader = MposReader.getInstance(context);
	}

	@Override
	public void deviceDisconnect() {
		Utils.LogInfo("PosDevice.reElec", "设备连接断开");
		// A drop after connecting is reported as a re-sign failure, not as a serial-check failure.
		reElecSignInterface.reElecSign(false, context.getString(R.string.device_disconnect));
	}

	@Override
	public void connectSuccess() {
		Utils.LogInfo("PosDevice.reElec", "设备连接成功");
		MposDeviceInfo info = reader.getDeviceInfo();
		sn = info.getCSN();
		// An empty CSN counts as a failed serial lookup.
		if (!sn.isEmpty()) {
			Utils.LogInfo("PosDevice.reElec", "设备Sn:" + sn);
			checkSn();
		} else {
			Utils.isLogError("PosDevice.reElec", "sn获取失败:" + sn, false);
			reElecSignInterface.checkSn(false, "Sn获取失败");
		}
	}

	@Override
	public void connectFailed(String msg) {
		Utils.LogInfo("PosDevice.reElec", "设备连接失败");
		reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
	}
}
