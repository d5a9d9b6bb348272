/*
 * Keeps the POS terminal's batch number and system tracking number in step and computes MACs
 * through the SmitSDJ SDK for electronic signing. resetListener stores the context and callback,
 * fetches the SDK instance and registers onSmitListener. readBatchNoSysNo sends message 16406. Its
 * reply arrives asynchronously in onResponse, which parses both numbers and calls
 * updateSysNoToPOS. That sends message 16405, and a "00" status on its reply starts buildTradeData
 * on a new thread. Every failure is reported through elecSignInterface.elecSign(false, ...).
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import smit.oem.SmitSDJ;

/**
 * @class ElecSignGuoWeiServiceNew
 * @desc	新国威POS电签服务
 */
public class ElecSignGuoWeiServiceNew extends BaseElecSignService {
	/**
	 * SDK handle; it is re-fetched from OApplication in resetListener, ExtraElecSign and
	 * ExtraClose, so it is null until one of them runs.
	 */
	private SmitSDJ smit;
	/**
	 * Replies to exec calls arrive here, not at the caller, so the read-then-write chain is driven
	 * by the message type of each reply.
	 */
	private SmitSDJ.OnSmitSDJListener onSmitListener=new SmitSDJ.OnSmitSDJListener() {
		@Override
		public void onResponse(int msgType, Object object) {
			switch (msgType) {
			// Reply to the write sent by updateSysNoToPOS, the last step before trade data is
			// built.
			case 16405:
				Utils.isLogInfo("PosDevice.ElecSign", "....MSG_TYPE_EX_TM_SET_PARAMETER",true);
				try {
					JSONObject resetBackJo = new JSONObject((String) object);
					String status = resetBackJo.getString("status");
					// Only the exact status "00" counts as success; any other value, including a
					// missing or non-string status, ends the flow with the update failure message.
					if (status.equals("00")) {
						Log.i("PosDevice.ElecSign", "set parameter success:"+object);
						//重置pos中电子签名参数成功
						new Thread(){
							@Override
							public void run() {
								buildTradeData();
							}
						}.start();;
					} else {
						Log.e("PosDevice.ElecSign", "set parameter fail:"+status);
						elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
					}
				} catch (Exception e) {
					Log.e("PosDevice.ElecSign", "set parameter error："+Log.getStackTraceString(e));
					elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
				}
				break;
			// Reply to the read sent by readBatchNoSysNo, carrying both numbers in one "data"
			// string.
			case 16406:
				Log.i("PosDevice.ElecSign", "get parameter response："+object);
				try {
					JSONObject getBackJo = new JSONObject((String) object);
					String status = getBackJo.getString("status");
					if (status.equals("00")) {
						//读取系统跟踪号成功
						Log.i("PosDevice.ElecSign", "get parameter success："+object);
						String bret=getBackJo.getString("data").toString();
						// The string is split into halves, and the first six characters of each
						// half are skipped. With a 24-character string, middleIndex is 12, the
						// tracking number is characters 6–11 and the batch number is characters
						// 18–23.
						int middleIndex=bret.length()/2;
						String systemNumber=bret.substring(6, middleIndex);//系统跟踪号
						String batchNumber=bret.substring(middleIndex+6, bret.length());
						// These base-class fields are read by updateSysNoToPOS, so they must be
						// set before it is called.
						systemTrackingNumber=systemNumber;//系统跟踪号
						batchNo=batchNumber;
						//改写流水号，如流水号为000002，则写入000004
						updateSysNoToPOS();
					} else {
						Log.e("PosDevice.ElecSign", "get parameter fail："+status);
						elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
					}
				} catch (Exception e) {
					Log.e("PosDevice.ElecSign", "get parameter error："+Log.getStackTraceString(e));
					elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
				}
				break;
				default:
					break;
			}
		};
		@Override
		public void onError(int arg0, String arg1) {
			
		}
		@Override
		public void onDeviceConnected(BluetoothDevice arg0) {
			
		}
		@Override
		public void onDeviceDisconnect(BluetoothDevice arg0) {
			Log.i("PosDevice.ElecSign", "DeviceDisconnect");
			// The caller is notified before the SDK is stopped.
			elecSignInterface.closeDev();
			smit.stop();
		}
		@Override
		public void onFoundDevice(List<BluetoothDevice> arg0, BluetoothDevice arg1) {
			
		}
		@Override
		public void onScanFinished(List<BluetoothDevice> result) {
			
		}
	};
	/**
	 * 计算mac
	 */
	@Override
	public String generateMacWithPos(final String macXORSource) {
		Log.i("PosDevice.ElecSign", "generateMacWithPos.macXORSource:" + macXORSource.toString());
		// Cleared first so that the polling loop below only sees a value produced by this call.
		mac = null;
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("mac_mode", 4);
						jsonObject.put("block_flag", 3);
						String macXORSource16 = Utils.letterToH(macXORSource);
						jsonObject.put("block_data", macXORSource16);
						Utils.isLogInfo("PosDevice.ElecSign", "jsonObject = "+jsonObject.toString(),false);
						String macRsp = smit.calcMacSync(jsonObject.toString());
						com.alibaba.fastjson.JSONObject jso=JSON.parseObject(macRsp);
						String macValue=jso.getString("MAC");
						// If the reply has no "MAC" key, mac stays null and the method returns
						// null after the wait expires.
						if (macValue!=null) {
							mac=macValue.toUpperCase();
						}
						Utils.isLogInfo("PosDevice.ElecSign","****************************",false);
						Utils.isLogInfo("PosDevice.ElecSign","计算mac:"+mac,false);
						Utils.isLogInfo("PosDevice.ElecSign","****************************",false);
						
					} catch (Exception e) {
						Log.e("PosDevice.ElecSign", "generateMacWithPos.error:" + Log.getStackTraceString(e));
						elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
					}
				}
			}).start();
			
			//超时检测（保证基本的阻塞调用）
			for (int i = 0;i <= 50;i++) {
				// i runs from 0 to 50, which is 51 checks at 200 ms each. A caller therefore
				// blocks for at most about 10.2 s and gets null if the worker thread never set
				// mac.
				Thread.sleep(200);//百毫秒
				if(mac != null){
					break;
				}
			}
			
		} catch (Exception e) {
			Log.e("PosDevice.ElecSign", "计算Mac失败:" + Log.getStackTraceString(e));
			elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
		}
		return mac;
	}

	@Override
	public void resetListener(Context context,ElecSignInterface elecSignInterface) {
		// Must run before the other methods, because they all use context, elecSignInterface or
		// smit.
		this.context=context;
		this.elecSignInterface=elecSignInterface;
		smit=OApplication.getdeviceApi(context);
		smit.setOnSmitSDJListener(onSmitListener);
	}

	@Override
	public void ExtraElecSign() {
		// Only refreshes the SDK handle; unlike resetListener, it does not re-register the
		// listener.
		smit=OApplication.getdeviceApi(context);						
	}

	@Override
	public boolean isDeviceConnect() {
		return smit.isConnected();
	}

	@Override
	public void readBatchNoSysNo() {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tag", 57161);// 57161 系统跟踪号
			jsonArray.put(jsonObject);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("tag", 57168);// 57168 批次号
			jsonArray.put(jsonObject2);
			// Returns without the numbers; they arrive later in onResponse case 16406.
			smit.exec(16406, jsonArray.toString());
		} catch (Exception e) {
			Log.i("PosDevice.ElecSign", "readBatchNoSysNo.error："+Log.getStackTraceString(e));
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	@Override
	public void updateSysNoToPOS() {
		Utils.isLogInfo("PosDevice.ElecSign", "updateSysNoToPOS", true);
		try {
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			};
			// Adds 2 to the tracking number read from the terminal; for example, 000002 becomes
			// 000004. A non-numeric value throws here and is reported as an update failure.
			systemTrackingNumber = Utils.formatSystemTrackingNo((Integer.parseInt(systemTrackingNumber) + 2));
			JSONArray jsonArray = new JSONArray();
			JSONObject tempJ = new JSONObject();
			tempJ.put("tag", 57161);// 系统跟踪号
			tempJ.put("length", 3);
			tempJ.put("value", systemTrackingNumber);
			jsonArray.put(tempJ);
			
			// The outcome is handled asynchronously in onResponse case 16405.
			smit.exec(16405, jsonArray.toString());
		} catch (Exception e) {
			Log.i("PosDevice.ElecSign", "updateSysNoToPOS.error："+Log.getStackTraceString(e));
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	@Override
	public void ExtraClose() {
		smit=OApplication.getdeviceApi(context);
		// The listener is registered again so that the onDeviceDisconnect triggered by this
		// disconnect is delivered.
		smit.setOnSmitSDJListener(onSmitListener);
		try {
			Log.i("PosDevice.ElecSign", "toCloseDev()");
			// deviceId is inherited and is not set anywhere in this class.
			smit.disconnect(deviceId);
		} catch (Exception e) {
			Log.e("PosDevice.ElecSign", "toCloseDev.error:" + Log.getStackTraceString(e));
		}
	}
}
