/*
 * Performs electronic-sign setup and MAC computation on an Itron terminal through a
 * BLECommandController, using synchronous calls that return a CommandReturn. ExtraElecSign creates
 * the controller and listener, and must run before the other methods that use the controller.
 * readBatchNoSysNo reads the batch and tracking numbers on a worker thread, or resets both to
 * 000001 through setSysNo when the stored block is not 12 bytes. updateSysNoToPOS then adds 2 to
 * the tracking number, writes batch+tracking back and starts buildTradeData. Failures go to
 * elecSignInterface.elecSign(false, ...).
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

import java.io.UnsupportedEncodingException;

/**
 * Itron电子签名服务
 */
public class ElecSignItronService extends BaseElecSignService {
	/**
	 * Created by ExtraElecSign and again by ExtraClose, each time with a new MyListener.
	 */
	private BLECommandController controller;
	private MyListener listener;
	
	/**
	 * 计算mac
	 */
	@Override
	public String generateMacWithPos(String macXORSource) {
		String s = null;
		byte[] data = Util.HexToBin(macXORSource);
		// Blocks until the terminal answers, so callers get the MAC directly with no polling.
		CommandReturn cmdret = controller.Get_MAC(0, 1, null, data);
		if(cmdret != null && cmdret.Return_PSAMMAC != null){
			try {
				// The returned bytes are read as ASCII text and stored in the inherited mac field.
				mac = new String(cmdret.Return_PSAMMAC,"ASCII");
			} catch (UnsupportedEncodingException e) {
				Utils.isLogError("PosDevice.ElecSign", "计算Mac异常："+Log.getStackTraceString(e), false);
				elecSignInterface.elecSign(false,context.getString(R.string.elec_sign_fail));
			}
			Utils.isLogDebug("PosDevice.ElecSign", "*************MAC*************", false);
			Utils.isLogDebug("PosDevice.ElecSign", "MAC计算数据："+macXORSource, false);
			Utils.isLogDebug("PosDevice.ElecSign", "MAC计算结果："+mac, false);
			Utils.isLogDebug("PosDevice.ElecSign", "*************MAC*************", false);
			// s is returned, so a null command result or a missing MAC yields null; mac keeps its
			// previous value in that case.
			s = mac;
		}else{
			Utils.isLogError("PosDevice.ElecSign", "计算Mac失败", false);
			elecSignInterface.elecSign(false,context.getString(R.string.elec_sign_fail));
		}
		return s;
	}
	
	@Override
	public void resetListener(Context context,ElecSignInterface elecSignInterface) {
		// Only the callback is stored; context is the inherited field and must already be set.
		this.elecSignInterface=elecSignInterface;
	}
	
	@Override
	public void ExtraElecSign() {
		listener = new MyListener();
		controller=OApplication.ItronInit(context, listener);		
	}
	
	@Override
	public boolean isDeviceConnect() {
		return controller.isConnected();
	}
	
	@Override
	public void readBatchNoSysNo() {
		new Thread(){
			@Override
			public void run() {
				byte[] data = new byte[]{(byte)0x00, (byte)0x01, (byte)0x01};
				// Blocking terminal I/O, which is why this runs on its own thread.
				CommandReturn cmdret = controller.getTerminalParameters(data);
				if(cmdret == null){
					Utils.isLogError("PosDevice.ElecSign", "读取批次流水号失败，数据为空", false);
					elecSignInterface.elecSign(false,"读取批次流水号失败，数据为空");
					return;
				}
				if(cmdret.Return_Result == 0){
					String result = Util.BinToHex(cmdret.terminalParameters, 0, cmdret.terminalParameters.length);
					// Bytes 2–3 hold a big-endian payload length; for example, 0x00 and 0x0C give
					// 0*256+12 = 12.
					int dataLength = (cmdret.terminalParameters[2] & 0xff) * 256 + (cmdret.terminalParameters[3] & 0xff);
					if (dataLength != 12) {
						//代表非约定好的格式，直接初始化批次流水号
						Utils.isLogInfo("PosDevice.ElecSign", "非约定好的格式,初始化批次流水号", false);
						// Any length other than 12 resets both numbers instead of reading them.
						setSysNo(1, "000001000001");
					}else{
						byte[] res = new byte[dataLength];
						System.arraycopy(cmdret.terminalParameters, 4, res, 0, dataLength);
						try {
							result = new String(res, "GBK");
						} catch (UnsupportedEncodingException e) {
							Utils.isLogError("PosDevice.ElecSign", "读取批次流水号异常："+Log.getStackTraceString(e), false);
							elecSignInterface.elecSign(false,"读取批次流水号异常");
						}
						// The 12 bytes are six digits of batch number followed by six digits of
						// tracking number.
						batchNo=result.substring(0, 6);
						systemTrackingNumber=result.substring(6, 12);
						Utils.isLogInfo("PosDevice.ElecSign", "批次号："+result.substring(0, 6)+",流水号："+result.substring(6, 12), false);
						updateSysNoToPOS();
					}
				}else{
					Utils.isLogError("PosDevice.ElecSign", "读取批次流水号失败："+cmdret.Return_Result, false);
					elecSignInterface.elecSign(false,"读取批次流水号失败");
				}
			};
		}.start();
	}

	/**
	 * 初始化批次流水号
	 */
	private void setSysNo(int type,String userData) {
		//初始化流水号
		byte[] tep = null;
		try {
			tep = userData.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			Utils.isLogError("PosDevice.ElecSign", "初始化批次流水异常："+Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false,"初始化批次流水异常");
		}
		// Frame layout: two bytes for the total length minus 2, then 0x01, the type, two bytes of
		// payload length, then the payload. For "000001000001", which is 12 bytes, data is 18
		// bytes, with data[1] = 16 and data[5] = 12.
		int dataLen = tep.length;
		byte[] data = new byte[dataLen+6];
		data[0] = (byte)((data.length - 2)/256);
		data[1] = (byte)((data.length - 2)%256);
		data[2] = 0x01;
		data[3] = (byte)type;	//数据类型 01，批次流水号（系统跟踪号）
		data[4] = (byte)(dataLen/256);  //数据的长度为2个字节
		data[5] = (byte)(dataLen%256);
		System.arraycopy(tep, 0, data, 6, dataLen);
		CommandReturn cmdret = controller.saveParameters(data);
		if(cmdret == null){
			Utils.isLogError("PosDevice.ElecSign", "初始化批次流水失败,数据为空", false);
			elecSignInterface.elecSign(false,"初始化批次流水失败,返回数据为空");
			return;
		}
		if(cmdret.Return_Result == 0){
			Utils.isLogInfo("PosDevice.ElecSign", "初始化批次流水成功", false);
			// The stored values are mirrored locally. updateSysNoToPOS then runs at once and
			// advances the tracking number from 1 to 3.
			systemTrackingNumber="000001";
			batchNo="000001";
			updateSysNoToPOS();
		}else{
			Utils.isLogError("PosDevice.ElecSign", "初始化批次流水失败", false);
			elecSignInterface.elecSign(false,"初始化批次流水失败");
		}
	}

	@Override
	public void updateSysNoToPOS() {
		Utils.isLogInfo("PosDevice.ElecSign", "更新批次流水号", false);
		// Runs on the caller's thread, which is readBatchNoSysNo's worker thread, because
		// saveParameters blocks.
		systemTrackingNumber = Utils.formatSystemTrackingNo((Integer.parseInt(systemTrackingNumber) + 2));
		// Payload is the batch number followed by the new tracking number, for example "000001" +
		// "000003".
		String userData = batchNo+systemTrackingNumber;
		int type = 0x01;
		byte[] tep = null;
		try {
			tep = userData.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			Utils.isLogError("PosDevice.ElecSign", "更新批次流水号异常："+Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false,"更新批次流水号异常");
		}
		int dataLen = tep.length;
		byte[] data = new byte[dataLen+6];
		data[0] = (byte)((data.length - 2)/256);
		data[1] = (byte)((data.length - 2)%256);
		data[2] = 0x01;
		data[3] = (byte)type;	//数据类型 01，批次流水号
		data[4] = (byte)(dataLen/256);  //数据的长度为2个字节
		data[5] = (byte)(dataLen%256);
		System.arraycopy(tep, 0, data, 6, dataLen);
		CommandReturn cmdret = controller.saveParameters(data);
		if(cmdret == null){
			Utils.isLogError("PosDevice.ElecSign", "更新批次流水号失败,数据为空", false);
			elecSignInterface.elecSign(false,"更新批次流水号失败,返回数据为空");
			return;
		}
		if(cmdret.Return_Result == 0){
			Utils.isLogInfo("PosDevice.ElecSign", "更新批次流水号成功", false);
			// Trade data is built only after the terminal confirms the write with Return_Result 0.
			new Thread(){
				@Override
				public void run() {
					buildTradeData();
				};
			}.start();
		}else{
			Utils.isLogError("PosDevice.ElecSign", "更新批次流水号失败："+cmdret.Return_Result, false);
			elecSignInterface.elecSign(false,"更新批次流水号失败");
		}
	}
	
	@Override
	public void ExtraClose() {
		// A fresh controller is created before closing, so ExtraClose does not rely on
		// ExtraElecSign having run.
		listener = new MyListener();
		controller=OApplication.ItronInit(context, listener);
		new Thread(){
			@Override
			public void run() {
				// The exit command is sent before the device is closed.
				controller.Get_CommExit();
				controller.closeDevice();
			};
		}.start();
		// Called without waiting for the closing thread, so the callback may run before the device
		// is actually closed.
		elecSignInterface.closeDev();
	}
	
	class MyListener implements CommunicationListener{
		@Override
		public void onError(int errorType, String error) {
			// The code treats -200 as a disconnect, as its log line shows, and releases the
			// controller; other error types are ignored.
			if(errorType == -200){
				Utils.isLogInfo("PosDevice.ElecSign", "设备断开", false);
				controller.release();
			}
		}
		@Override
		public void onWaitingcard() {
		}
		@Override
		public void onWaitingPin() {
		}
		@Override
		public void onWaitingOper() {
		}
		@Override
		public void onUploadOfflineTradeRecord(int result, String response) {
		}
		@Override
		public void onTimeout() {
		}
		@Override
		public void onShowMessage(String msg) {
		}
		@Override
		public void onRemoveCard(int returnCode, String message) {
		}
		@Override
		public void onQueryIcRecord(int result, String response) {
		}
		@Override
		public void onNfcSwipingcard() {
		}
		@Override
		public void onICWaitingOper() {
		}
	}
	
}
