/*
 * Runs the reader side of an electronic-signature trade through the MposReader singleton, and
 * leaves message building to the inherited buildTradeData. ExtraElecSign fetches the reader, so it
 * has to run before readBatchNoSysNo, isDeviceConnect or generateMacWithPos, which all dereference
 * it. readBatchNoSysNo takes the batch and serial from the terminal's base parameters.
 * updateSysNoToPOS writes back the serial plus one and then starts buildTradeData on a new thread.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.Utils;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.MposReader;
import com.fennevia.xms.mpos.reader.TerminalBaseParam;

public class ElecSignWellPayService extends BaseElecSignService {
	private MposReader reader;
	public void resetListener(Context context, ElecSignInterface elecSignInterface){
		this.elecSignInterface = elecSignInterface;
	}

	@Override
	public void readBatchNoSysNo() {
		Utils.LogInfo("PosDevice.ElecSign", "读取批次流水号");
		TerminalBaseParam param = reader.getTerminalBaseParam();
		batchNo = param.getBathcNO();
		systemTrackingNumber = param.getSerialNO();
		Utils.LogInfo("PosDevice.ElecSign", "批次号："+batchNo);
		Utils.LogInfo("PosDevice.ElecSign", "流水号："+systemTrackingNumber);
		updateSysNoToPOS();
	}
	
	@Override
	public void updateSysNoToPOS() {
		try{
			Utils.LogInfo("PosDevice.ElecSign", "更新批次流水");
			// Only one is added here; e.g. serial 000042 is written back as 43, formatted by
			// Utils.formatSystemTrackingNo, with the batch unchanged.
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
			TerminalBaseParam param = new TerminalBaseParam();
			param.setBathcNO(batchNo);
			param.setSerialNO(systemTrackingNumber);
			boolean flag = reader.setTerminalBaseParam(param);
			if(flag){
				Utils.LogInfo("PosDevice.ElecSign", "更新批次流水成功");
				new Thread(){
					public void run(){
						buildTradeData();
					}
				}.start();
			}else{
				Utils.LogError("PosDevice.ElecSign", "更新批次流水失败");
				elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			}
		}catch(Exception e){
			Utils.LogError("PosDevice.ElecSign", "更新批次流水异常："+ Log.getStackTraceString(e));
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
		
	}
	
	@Override
	public void ExtraElecSign() {
		reader = MposReader.getInstance(context);
	}

	@Override
	public boolean isDeviceConnect() {
		return reader.isConnect();
	}
	
	@Override
	public String generateMacWithPos(String macXORSource) {
		// The ASCII bytes of the source string go to the reader, and the MAC bytes come back
		// hex-encoded; a null MAC stays null.
		byte[] _mac = reader.calMac(ISO8583Utile.getAsciiBytes(macXORSource));
		if (_mac != null) {
			mac = StringUtil.byte2HexStr(_mac);
		} else {
			mac = null;
		}
		return mac;
	}

	@Override
	public void ExtraClose() {
		reader = MposReader.getInstance(context);
		// closeDevice runs on its own thread, so closeDev below is signalled without waiting for
		// the reader to close.
		new Thread(){
			public void run(){
				reader.closeDevice();
			}
		}.start();
		elecSignInterface.closeDev();
		Utils.LogError("PosDevice.ElecSign", "设备连接断开");
	}

}
