/*
 * Runs re-signing against a reader through the static Controler API, whose calls return their
 * results directly. StartReElecSign initialises the SDK via OApplication.MFInit(). A worker thread
 * then connects to the chosen device, reads its serial number into sn and passes it to checkSn().
 * Connection, serial and MAC failures are sent back through reElecSignInterface.
 */
package com.talnerel.wallet.service;

import android.content.Context;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

public class ReElecSignMoFangService extends BaseReElecSignService {

	public ReElecSignMoFangService(Context context, ReElecSignInterface reElecSignInterface) {
		super(context, reElecSignInterface);
	}

	@Override
	public String generateMacWithPos(String macXORSource) {
		byte[] bMac = null;
		// The source is encoded with the platform default charset and MACed with the X99 algorithm
		// over its full length.
		bMac = macXORSource.getBytes();
		CalMacResult calMacRet = Controler.CalMac(CommEnum.MACALG.X99, bMac,
				bMac.length);
		if (calMacRet.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			mac = new String();
			// Each MAC byte becomes two hex digits, negative bytes included: bytes {0x1A, -1} give
			// "1aff", which is upper-cased to "1AFF".
			for (int i = 0; i < calMacRet.macvalue.length; i++) {
				mac += String.format("%02x", calMacRet.macvalue[i]);
			}
			mac = mac.toUpperCase();
			Utils.isLogInfo("PosDevice.reElec", "计算MAC：" + mac, false);
			return mac;
		} else {
			Utils.isLogError("PosDevice.reElec", "计算Mac失败:" + calMacRet.commResult.toDisplayName(), false);
			reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) 
					+ ",计算Mac失败");
		}
		// Reached only on failure, after the failure has been reported, so callers get an empty
		// string rather than null.
		return "";
	}
	
	@Override
	public void StartReElecSign(DevInfo chooseDevice, String signSn) {
		this.signSn = signSn;
		OApplication.MFInit();
		this.chooseDevice = chooseDevice;
		startOpenDev();
	}
	
	public void startOpenDev() {
		new Thread() {
			public void run() {
				ConnectPosResult connctPosRet = Controler.connectPos(chooseDevice.getId());
				if (connctPosRet.bConnected) {
					getMFSn();
				} else {
					Utils.isLogError("PosDevice.reElec", "设备连接失败", false); 
					reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
				}
			};
		}.start();
	}
	
	private void getMFSn() {
		ReadPosInfoResult rpir = Controler.ReadPosInfo();
		if (rpir.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			sn = rpir.sn;
			// A successful read can still carry an empty serial, and that case is reported as its
			// own failure.
			if (!sn.isEmpty()) {
				Utils.isLogInfo("PosDevice.reElec", "sn获取成功:" + sn, false);
				checkSn();
			} else {
				Utils.isLogError("PosDevice.reElec", "sn获取失败,sn为空", false);
				reElecSignInterface.checkSn(false, "Sn获取失败,sn为空");
			}
		} else {
			Utils.isLogError("PosDevice.reElec", "sn获取失败,commResult为ERROR", false);
			reElecSignInterface.checkSn(false, "Sn获取失败");
		}
	}

	@Override
	public void close(String deviceId) {
		// Disconnects and destroys the SDK synchronously on the caller's thread before reporting
		// closeDev().
		Controler.disconnectPos();
		Controler.Destory();
		reElecSignInterface.closeDev();
	}

	@Override
	public void buildElecSignDataInit() {
	}
}
