/*
 * Runs the card-reader side of an electronic-signature trade through a shared DeviceController.
 * resetListener or ExtraElecSign get the controller, and connectDevice opens it. readBatchNoSysNo
 * reads the batch and serial stored in device parameter slot 3, and seeds the slot when it is
 * empty. updateSysNoToPOS then advances the serial, writes it back and starts buildTradeData on a
 * new thread, and generateMacWithPos supplies MACs through the same controller. Failures in the
 * batch and serial steps are reported through elecSignInterface.elecSign(false, message) rather
 * than thrown.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.newland.ByteUtils;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.DeviceControllerImpl;
import com.talnerel.wallet.util.Utils;

public class ElecSignNewlandServiceNew extends BaseElecSignService {
	private boolean result;	
	private DeviceController controller ;
	private DeviceEventListener<ConnectionCloseEvent> deviceEventListener;//连接状态监听器
	
	private final static int TAG_BATCHNO = 0x01;
	private final static int TAG_SERIALNO = 0x02;
	
	@Override
	public void resetListener(Context context, ElecSignInterface elecSignInterface) {
		// Registers a fresh listener on the shared controller, so connection-close events report
		// back to this interface.
		this.elecSignInterface = elecSignInterface;
		deviceEventListener = new MyDeviceEventListener();
		controller = DeviceControllerImpl.getInstance();
		controller.setListener(deviceEventListener);
	}

	@Override
	public void ExtraElecSign() {
		//获取设备管理器，并创建监听器
		controller = DeviceControllerImpl.getInstance();
		deviceEventListener = new MyDeviceEventListener();
		connectDevice();//连接设备
	}

	@Override
	public String generateMacWithPos(String macXORSource) {
		Utils.isLogInfo("PosDevice.ElecSign", "macXORSource = "+macXORSource, true);
		// The hex source is turned into raw bytes for the device. The returned MAC bytes become a
		// String in the platform default charset, not a hex encoding.
		byte[] bMac = controller.caculateMac(ByteUtils.hexString2ByteArray(macXORSource));  
		String strMac = new String(bMac);
		Utils.isLogInfo("PosDevice.ElecSign", "strMac = "+strMac, true);
		return strMac;
	}

	@Override
	public boolean isDeviceConnect() {
		// Only the CONNECTED state counts; any other state from the controller gives false.
		return DeviceManager.DeviceConnState.CONNECTED == controller.getDeviceConnState();
	}

	@Override
	public void readBatchNoSysNo() {
		String bret;
		try {
			bret = getBatchAndSer();
		} catch (IllegalStateException e) {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			return;
		}
		// An empty slot is seeded with batch 000001 and serial 000001, so a first run goes on as
		// if that value had been read.
		if(bret == null){
			String batchSystemNo = "000001"+"000001";
			result = importBatchAndSer(batchSystemNo);
			if(!result){
				elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
				return;
			}
			bret = batchSystemNo;
		}
		// The stored value is six characters of batch number followed by the serial; e.g.
		// 000001000042 gives batch 000001 and serial 000042.
		batchNo = bret.substring(0, 6);
		systemTrackingNumber = bret.substring(6, bret.length());
		updateSysNoToPOS();	
	}
	
	/**
	 * Returns null for an unset slot, so the caller can fall back to the initial value; a device
	 * error throws.
	 */
	private String getBatchAndSer(){
		String s = null;
		try{
			byte[] value = controller.getParam(3);
			if (value != null) s = new String(value);
		}catch(Exception e){
			Utils.isLogError("PosDevice.ElecSign", "获取批次流水异常："+ Log.getStackTraceString(e), false);
			throw new IllegalStateException(e);
		}
		return s;
	}

	@Override
	public void updateSysNoToPOS() {
		try{
			// Advances the serial by 2 before storing it; e.g. a read serial of 000042 becomes 44,
			// formatted by Utils.formatSystemTrackingNo, and the batch plus that serial replace
			// slot 3. A non-numeric serial throws into the catch below.
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 2);
			String batchSystemNo = batchNo + systemTrackingNumber;
			result = importBatchAndSer(batchSystemNo);
			if(!result){//更新系统流水号不成功，放弃本次交易
				elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			}else{//导入系统流水号成功，继续生成交易报文
				// The trade message is built off the calling thread, so this method returns before
				// any result is reported.
				new Thread(){
					public void run(){
						buildTradeData();
					}
				}.start();
			}
		}catch(Exception e){
			Utils.isLogError("PosDevice.ElecSign", "更新批次流水异常："+ Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false, context.getString(R.string.initial_fail) + "(0x6)");
		}
		
	}
	
	
	/**
	 * Stores the batch and serial string as its default-charset bytes in slot 3. Any device
	 * exception is logged and returned as false instead of thrown.
	 */
	private boolean importBatchAndSer(String batchNoAndSerialNo){
		boolean success = false;
		try{
			byte[] value = batchNoAndSerialNo.getBytes();
			controller.setParam(3, value);
			success = true;
		}catch(Exception e){
			Utils.isLogError("PosDevice.ElecSign", "设置批次流水异常："+ Log.getStackTraceString(e), false);
		}
		return success;
	}

	@Override
	public void ExtraClose() {
		try {
			// If destroy throws, closeDev is skipped and only a log entry is left.
			controller.destroy();
			elecSignInterface.closeDev();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", "设备断开异常："+ Log.getStackTraceString(e), false);
		}
	}
	
	public void connectDevice() {
		try {
			controller.connect();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", "设备连接失败", false);
			// Unlike the batch and serial steps, a connect failure is rethrown to the caller as an
			// unchecked exception.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {
		@Override
		public void onEvent(ConnectionCloseEvent event, Handler handler) {
			// A successful close is only logged; a failed close is also reported to the interface
			// as a failed signature.
			if (event.isSuccess()) {
				Utils.isLogError("PosDevice.ElecSign", "设备被客户主动断开："+event.getException(), false);
			}
			if (event.isFailed()) {
				elecSignInterface.elecSign(false, "设备异常断开(0x1)");
				Utils.isLogError("PosDevice.ElecSign", "设备链接异常断开："+ event.getException().getMessage(), false);
			}
		}

		@Override
		public Handler getUIHandler() {
			return null;
		}
	}
}
