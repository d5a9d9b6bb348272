/*
 * Runs the signing flow on a reader reached through static Controler calls, which return their
 * results directly instead of through listeners. readBatchNoSysNo reads a 12-character
 * batch-plus-serial parameter, or seeds it through setSysNo when the stored value has another
 * length. updateSysNoToPOS then writes the serial plus 2 and starts buildTradeData on a new
 * thread. generateMacWithPos computes an X99 MAC in one call, and ExtraClose disconnects and calls
 * Destory.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

public class ElecSignMoFangService extends BaseElecSignService {

	@Override
	public String generateMacWithPos(String macXORSource) {

		// getBytes uses the platform default charset.
		byte[] toCalByte = macXORSource.getBytes();
		CalMacResult calMacRet = Controler.CalMac(CommEnum.MACALG.X99, toCalByte, toCalByte.length);
		if (calMacRet.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			mac = new String();
			if (calMacRet.macvalue != null) {
				for (int i = 0; i < calMacRet.macvalue.length; i++) {
					// Each byte becomes two lowercase hex digits, negative values included: a byte
					// of -96 formats as "a0". So {0x1F, 0xA0} gives "1fa0", then "1FA0" after
					// uppercasing.
					mac += String.format("%02x", calMacRet.macvalue[i]);
				}
			} else {
				// A successful call without a MAC value returns null.
				mac = null;
			}
			if (mac != null) {
				mac = mac.toUpperCase();
			}
			Utils.isLogInfo("PosDevice.ElecSign", "计算MAC：" + mac, false);
			return mac;
		} else {

			Utils.isLogError("PosDevice.ElecSign", "计算Mac失败:" + calMacRet.commResult.toDisplayName(), false);
			elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
			// A failed calculation returns an empty string after reporting failure, unlike the
			// null returned when a successful call carries no value.
			return "";
		}
	}

	@Override
	public void resetListener(Context context, ElecSignInterface elecSignInterface) {
		// Only the callback target is stored, since the Controler calls need no listener or
		// instance.
		this.elecSignInterface = elecSignInterface;
	}

	@Override
	public void ExtraElecSign() {

	}

	@Override
	public boolean isDeviceConnect() {
		return Controler.posConnected();
	}

	@Override
	public void readBatchNoSysNo() {
		Utils.isLogInfo("PosDevice.ElecSign", "读取批次流水号", false);
		GetDeviceParamsResult getDeviceParams = Controler.GetDeviceParams();
		if (getDeviceParams.bsucc) {
			// Any length other than 12 is treated as uninitialised and overwritten by setSysNo.
			if (getDeviceParams.params.length() != 12) {
				setSysNo();
			} else {
				Utils.isLogInfo("PosDevice.ElecSign", "批次号：" + getDeviceParams.params.substring(0, 6) + ",流水号："
						+ getDeviceParams.params.substring(6, 12), false);
				batchNo = getDeviceParams.params.substring(0, 6);
				systemTrackingNumber = getDeviceParams.params.substring(6, 12);
				updateSysNoToPOS();
			}
		} else {
			elecSignInterface.elecSign(false, "读取批次流水号失败");
		}
	}

	private void setSysNo() {
		// Seeds batch 000001 and serial 000001; updateSysNoToPOS then writes serial 3, formatted.
		SetDeviceParamsResult setDeviceParams = Controler.SetDeviceParams("000001000001");
		if (setDeviceParams.bsucc) {
			Utils.isLogInfo("PosDevice.ElecSign", "初始化批次流水成功", false);
			batchNo = "000001";
			systemTrackingNumber = "000001";
			updateSysNoToPOS();
		} else {
			Utils.isLogError("PosDevice.ElecSign", "初始化批次流水失败", false);
			elecSignInterface.elecSign(false, "初始化批次流水失败");
		}
	}

	@Override
	public void updateSysNoToPOS() {
		try {
			Utils.isLogInfo("PosDevice.ElecSign", "更新批次流水号", false);
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 2);
			// The read side only splits a 12-character value, so batchNo plus the formatted serial
			// must total 12 characters, or the next read reseeds through setSysNo. Example:
			// "000005" + formatted 125.
			SetDeviceParamsResult setDeviceParams = Controler.SetDeviceParams(batchNo + systemTrackingNumber);
			if (setDeviceParams.bsucc) {
				Utils.isLogInfo("PosDevice.ElecSign", "更新批次流水成功", false);
				new Thread() {
					public void run() {
						buildTradeData();
					};
				}.start();
			} else {
				Utils.isLogError("PosDevice.ElecSign", "更新批次流水失败", false);
				elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			}

		} catch (Exception e) {
			Utils.isLogError("PosDevice.ElecSign", "更新批次流水异常:" + Log.getStackTraceString(e), false);
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	@Override
	public void ExtraClose() {
		Controler.disconnectPos();
		Controler.Destory();
		// The interface is told the device closed whenever disconnectPos and Destory return
		// without throwing.
		elecSignInterface.closeDev();
		Utils.isLogInfo("PosDevice.ElecSign", "设备断开", false);

	}
}
