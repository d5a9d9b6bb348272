/*
 * Reads a reader's terminal serial number through BLECommandController, supplying the
 * device-specific steps of BaseGetSnService. ExtraGetSn creates the listener and gets the
 * controller from OApplication.ItronInit. startOpenDev opens the chosen device on a worker thread.
 * When openDevice returns 0, the same thread reads the terminal type and reports the ASCII-decoded
 * number. An error code of -200 from the listener closes the channel and releases the controller.
 */
package com.talnerel.wallet.service;

import android.util.Log;

import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

import java.io.UnsupportedEncodingException;

public class GetSnItronService extends BaseGetSnService {

	private final boolean isLog = true;
	private BLECommandController controller;
	private String sn;
	private MyListener mListener;

	@Override
	public void ExtraGetSn() {
		mListener = new MyListener();
		controller = OApplication.ItronInit(context, mListener);
	}

	@Override
	public void startOpenDev() {
		new Thread(){
			@Override
			public void run() {
				// The connect style is set before each open. Any nonzero openDevice result is
				// reported with the unable-to-connect message.
				controller.setConectStyle(true);
				int result = controller.openDevice(chooseDevice.getId());
				if (result == 0) {
					Utils.isLogInfo(TAG, "设备连接成功", isLog);
					getDeviceInfo();
				} else {
					Utils.isLogError(TAG, "设备连接失败：" + result, isLog);
					getSnInterface.getsn(false,
							context.getString(R.string.unable_to_connect_device),
							"", "", "");
				}
			}
		}.start();

	}

	/**
	 * 关闭服务
	 */
	protected void ExtraClose() {
		controller.closeDevice();
	}

	/**
	 * 获取设备Sn
	 */
	private void getDeviceInfo() {
		// Runs synchronously on the connect thread. Result 0 with terminal bytes reports success.
		// Result 0 with null bytes makes no getsn call from here. Any other result is reported as
		// failure with empty strings.
		CommandReturn returnData = controller.getTerminalTypeReNew();
		if (returnData.Return_Result == 0) {
			if (returnData.terminalNum != null) {// 终端Sn
				try {
					sn = new String(returnData.terminalNum, "ASCII");
					Utils.isLogInfo(TAG, "设备Sn：" + sn, isLog);
					getSnInterface.getsn(true, "", chooseDevice.getId(),
							chooseDevice.getName(), sn);
				} catch (UnsupportedEncodingException e) {
					Utils.isLogError(TAG,
							"Sn转化异常：" + Log.getStackTraceString(e), isLog);
					getSnInterface.getsn(false, "设备号异常", "", "", "");
				}
			}
		} else {// 获取设备信息失败
			Utils.isLogError(TAG, "获取设备信息失败：" + returnData.Return_Result,
					isLog);
			getSnInterface.getsn(false, "", "", "", "");
		}
	}

	class MyListener implements CommunicationListener {

		@Override
		public void onShowMessage(String arg0) {
		}

		@Override
		public void onICWaitingOper() {
			Utils.isLogInfo(TAG, "onICWaitingOper", isLog);
		}

		@Override
		public void onNfcSwipingcard() {
			Utils.isLogInfo(TAG, "onNfcSwipingcard", isLog);
		}

		@Override
		public void onWaitingOper() {
			Utils.isLogInfo(TAG, "onWaitingOper", isLog);
		}

		@Override
		public void onWaitingPin() {
			Utils.isLogInfo(TAG, "onWaitingPin", isLog);
		}

		@Override
		public void onWaitingcard() {
			Utils.isLogInfo(TAG, "onWaitingcard", isLog);
		}

		@Override
		public void onError(int arg0, String arg1) {
			// Only this code is acted on; every other error code is ignored. The caller is told
			// first, then the controller is released.
			if (arg0 == -200) {// 断开了
				Utils.isLogInfo(TAG, "设备断开", isLog);

				getSnInterface.closeDev();
				controller.release();
			}
		}

		@Override
		public void onTimeout() {
			Utils.isLogInfo(TAG, "onTimeout", isLog);
		}

		@Override
		public void onUploadOfflineTradeRecord(int arg0, String arg1) {
			Utils.isLogInfo(TAG, "onUploadOfflineTradeRecord", isLog);
		}

		@Override
		public void onRemoveCard(int arg0, String arg1) {
			Utils.isLogInfo(TAG, "onRemoveCard", isLog);
		}

		@Override
		public void onQueryIcRecord(int arg0, String arg1) {
			Utils.isLogInfo(TAG, "onQueryIcRecord", isLog);
		}

	}
}
