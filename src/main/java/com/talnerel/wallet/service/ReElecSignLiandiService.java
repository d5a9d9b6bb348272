/*
 * Drives a card reader through the LandiMPos SDK over Bluetooth for re-signing. StartReElecSign
 * opens the device on a worker thread. The open callback then reads the device serial number into
 * the inherited sn and passes control to checkSn(). generateMacWithPos asks the reader for a MAC
 * asynchronously and blocks the caller by polling the shared mac field until the callback fills
 * it. StartReElecSign, close and buildElecSignDataInit each load the SDK singleton into landiMPOS,
 * so generateMacWithPos needs one of them to have run first.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

public class ReElecSignLiandiService extends BaseReElecSignService {

	private LandiMPos landiMPOS;

	public ReElecSignLiandiService(Context context,
			ReElecSignInterface reElecSignInterface) {
		super(context, reElecSignInterface);
	}

	@Override
	public String generateMacWithPos(String macXORSource) {
		// Reset so the polling loop below stops only on a value produced by this call, not on one
		// left over from an earlier MAC.
		mac = null;
		landiMPOS.calculateMac(
				Utils.getAsciiBytes(macXORSource),
				new BasicReaderListeners.CalcMacListener() {

					@Override
					public void onError(int errCode, String errDesc) {
						reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) 
								+ ",计算Mac失败");
					}

					@Override
					public void onCalcMacSucc(byte[] macBytes) {
						try {
							// Filling mac here is the signal the caller's polling loop waits for;
							// the onError path leaves it null.
							mac = Utils.byteArray2HexString(macBytes);
							mac = mac.toUpperCase();
						} catch (Exception e) {
							reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) 
									+ ",获取Mac异常");
							e.printStackTrace();
						}
					}
				});
		// Polls every 200 ms while mac is null. time passes 100 after 101 sleeps, so a reader that
		// fails or never answers makes this return null after about 20.2 seconds.
		int time = 0;
		while (true) { // 等待设备返回Mac计算结果
			if (time > 100) {
				break;
			}
			try {
				Thread.sleep(200);
				time++;
				if (mac == null) {
					continue;
				}
				break;
			} catch (InterruptedException e) {
				reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) 
						+ ",获取Mac异常");
			}
		}
		return mac;
	}
	
	@Override
	public void StartReElecSign(DevInfo chooseDevice, String signSn) {
		this.signSn = signSn;
		// The singleton fetched here is the one getSn and generateMacWithPos use later.
		landiMPOS = LandiMPos.getInstance(context);
		DeviceInfo device = new DeviceInfo();
		device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		device.setIdentifier(chooseDevice.getId());
		device.setName(chooseDevice.getName());
		new Thread() {
			public void run() {
				try {
					// Runs on the worker thread so the caller is not held. Any exception thrown
					// before or during openDevice is reported as a connection failure below.
					sleep(500);
					landiMPOS.openDevice(CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE, device,
							new BasicReaderListeners.OpenDeviceListener() {
								public void openSucc() {
									String devId = device.getIdentifier();
									getSn(devId);
								}
								
								public void openFail() {
									Utils.isLogError("PosDevice.reElec", "startOpenDev.error", false);
									reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
								}
					});
				} catch (Exception e) {
					Utils.isLogError("PosDevice.reElec", "startOpenDev.error = " + Log.getStackTraceString(e), false);
					reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device) + "，指令异常");
				}
			};
		}.start();
	}
	
	private void getSn(final String deviceId) {
		Utils.isLogInfo("PosDevice.reElec", "startOpenDev", false);
		landiMPOS.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
			
			@Override
			public void onError(int errCode, String errMsg) {
				Utils.isLogError("PosDevice.reElec", "getSn.error = " + errCode + "," + errMsg, false);
				reElecSignInterface.checkSn(false, "Sn获取失败");
			}
			
			@Override
			public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
				// Stores the reader's serial in the inherited sn field, which checkSn() then works
				// from.
				sn = deviceInfo.deviceSN;
				checkSn();
			}
		});
	}

	@Override
	public void close(String deviceId) {
		// Closes on a worker thread. closeDev() is reported only from the success callback, so a
		// close that never succeeds reports nothing.
		new Thread(){
			public void run() {
				landiMPOS = LandiMPos.getInstance(context);
				landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
					@Override
					public void closeSucc() {
						reElecSignInterface.closeDev();
					}
				});		
			};
		}.start();
	}

	@Override
	public void buildElecSignDataInit() {
		landiMPOS = LandiMPos.getInstance(context);
	}
}
