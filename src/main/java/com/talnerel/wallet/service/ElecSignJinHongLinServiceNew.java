/*
 * Drives a Bluetooth card reader through BluetoothCommmanager for the signing flow, with this
 * object registered as the manager's callback listener. The reader answers asynchronously.
 * readBatchNoSysNo asks for the batch and serial numbers, and getGetSucess stores them and calls
 * updateSysNoToPOS, which writes back the serial plus 2. onSetSucc(true) then starts
 * buildTradeData on a new thread. generateMacWithPos instead blocks, polling the mac field that
 * getMacSucess fills; failures are reported through elecSignInterface.elecSign(false, message).
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Map;

public class ElecSignJinHongLinServiceNew extends BaseElecSignService implements BlueStateListenerCallback {

	/**
	 * Must be set by resetListener or ExtraElecSign before the read, write, MAC or
	 * connection-check methods are used.
	 */
	private BluetoothCommmanager bluetoothComm = null;

	@Override
	public String generateMacWithPos(String macXORSource) {

		Utils.isLogInfo("PosDevice.ElecSign", "generateMacWithPos -> macXORSource:" + macXORSource.toString(), false);
		// Cleared first so that a MAC left over from an earlier call is not returned; the poll
		// below waits for getMacSucess to set it again.
		mac = null;
		try {
			// generateMac runs on its own thread so this thread can poll. An exception there
			// reports failure but leaves mac null, so the poll runs to its limit.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						bluetoothComm.generateMac(macXORSource);
					} catch (Exception e) {
						Utils.isLogError("PosDevice.ElecSign", "generateMacWithPos.error:" + Log.getStackTraceString(e), false);
						elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));

					}
				}
			}).start();

			// The MAC arrives through getMacSucess; poll for it
			for (int i = 0; i <= 50; i++) {
				// i runs from 0 to 50, so there are at most 51 sleeps of 200 ms, about 10.2
				// seconds, before giving up.
				Thread.sleep(200);
				if (mac != null) {
					break;
				}
			}

			// Still null after the limit means no MAC arrived, and null is returned unchanged.
			if (mac != null) {
				mac = mac.toUpperCase();
			}

			Utils.isLogInfo("PosDevice.ElecSign", "generateMacWithPos -> mac:" + mac, false);
			return mac;

		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", "计算Mac失败:" + Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
		}

		return null;
	}

	@Override
	public void resetListener(Context context, ElecSignInterface elecSignInterface) {
		this.elecSignInterface = elecSignInterface;
		// Registers this object as the callback listener, so reader results arrive in the callback
		// methods of this class.
		this.bluetoothComm = BluetoothCommmanager.getInstance(this, context);
	}

	@Override
	public void ExtraElecSign() {
		this.bluetoothComm = BluetoothCommmanager.getInstance(this, context);
	}

	@Override
	public boolean isDeviceConnect() {
		return bluetoothComm.isBTConnected();
	}

	@Override
	public void readBatchNoSysNo() {
		Utils.isLogInfo("PosDevice.ElecSign", "readBatchNoSysNo", false);
		try {
			bluetoothComm.readBatchNoAndSerailNo();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	@Override
	public void updateSysNoToPOS() {
		Utils.isLogInfo("PosDevice.ElecSign", "updateSysNoToPOS", false);
		try {
			// Example: serial "000123" parses to 123, and 125 is formatted and written with the
			// batch. A non-numeric serial throws and is reported as failure. The write's outcome
			// arrives later in onSetSucc.
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 2);
			bluetoothComm.writeBatchNo(batchNo, systemTrackingNumber);
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	@Override
	public void ExtraClose() {
		// The manager is fetched again here, so closing does not depend on earlier setup. closeDev
		// on the interface is called directly only when getInstance returns null.
		this.bluetoothComm = BluetoothCommmanager.getInstance(this, context);
		try {
			Utils.isLogInfo("PosDevice.ElecSign", "toCloseDev()", false);
			if (bluetoothComm != null) {
				bluetoothComm.disconnect();
			} else {
				elecSignInterface.closeDev();
			}
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", Log.getStackTraceString(e), false);
			Utils.isLogError("PosDevice.ElecSign", "toCloseDev.error:" + Log.getStackTraceString(e), false);
		}

	}

	@Override
	public void onBluetoothConected() {
		Utils.isLogInfo("PosDevice.ElecSign", "连接成功", false);
	}

	@Override
	public void onBluetoothConectedFail() {
		Utils.isLogInfo("PosDevice.ElecSign", "连接失败", false);
	}

	@Override
	public void onError(int nReuslt, String MsgData) {
		Utils.isLogError("PosDevice.ElecSign", "GetSnJinHongLinService -> 错误:" + nReuslt + ":" + MsgData, false);
		// The reader's own message is passed on as the failure text.
		elecSignInterface.elecSign(false, MsgData);
	}

	@Override
	public void onSetSucc(Boolean isSuccess) {
		if (!isSuccess) {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			Utils.isLogError("PosDevice.ElecSign", "更新流水号失败", false);
		} else {
			// A successful write continues the chain by building the trade on a new thread rather
			// than on the thread that delivered this callback.
			new Thread() {
				public void run() {
					buildTradeData();
				};
			}.start();
		}
	}

	/**
	 * This and the other empty callbacks are events the signing flow does not act on.
	 */
	@Override
	public void onTimeout() {
	}

	@Override
	public void onDeviceInfo(Map<String, String> tags) {
	}

	@Override
	public void onReadCardData(Map tags) {
	}

	@Override
	public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> mLeDevices) {
	}

	@Override
	public void onLoadMasterKeySucc(Boolean isSuccess) {
	}

	@Override
	public void onLoadWorkKeySucc(Boolean isSuccess) {
	}

	@Override
	public void swipCardSucess(String cardNo) {
	}

	@Override
	public void swipPinSucess(String pin) {

	}

	@Override
	public void getGetSucess(boolean isSucess, String batchData, String searialData) {
		Utils.isLogInfo("PosDevice.ElecSign", "isSucess:" + isSucess + ",batchData:" + batchData + ",searialData:" + searialData, false);
		if (isSucess) {
			// Second step of the chain started by readBatchNoSysNo: the values read are stored
			// before updateSysNoToPOS adds 2 to the serial.
			this.systemTrackingNumber = searialData;
			this.batchNo = batchData;
			updateSysNoToPOS();
		} else {
			Utils.isLogError("PosDevice.ElecSign", "getGetSucess.error", false);
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	@Override
	public void getMacSucess(String macdata) {
		// Read by the polling loop in generateMacWithPos, which stops as soon as this is non-null.
		this.mac = macdata;
	}

	@Override
	public void onBluetoothDisconnected() {
		Utils.isLogInfo("PosDevice.ElecSign", "onBluetoothDisconnected()", false);
		// The interface is told the device closed before the manager's resources are released.
		elecSignInterface.closeDev();
		bluetoothComm.closeResource();
	}
	
	@Override
	public void onBluetoothIng() {
		
	}

	@Override
	public void onScanTimeout() {

	}

	@Override
	public void onBluetoothPowerOff() {
		
	}

	@Override
	public void onBluetoothPowerOn() {
		
	}

	@Override
	public void onWaitingForCardSwipe() {
		
	}

	@Override
	public void onDetectIC() {
		
	}

}
