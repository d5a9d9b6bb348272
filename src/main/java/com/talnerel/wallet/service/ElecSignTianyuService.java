/*
 * Drives an electronic-signature trade on a reader reached through DeviceApi, and builds and sends
 * the trade message itself. elecSign stores the request data, binds a new DeviceApi to a
 * DeviceDelegate and, if the reader is connected, calls readBatchNoSysNo. That method reads the
 * batch and serial, seeds them on first use and hands off to updateSysNoToPOS. updateSysNoToPOS
 * advances the stored serial by 2 and, once the device accepts it, runs buildTradeData on a new
 * thread. buildTradeData encodes an ISO 8583 message, posts it to the server and passes the reply
 * to TradeAndElecSignHandler, and each failure on this path ends in
 * elecSignInterface.elecSign(false, message).
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.util.HashMap;

public class ElecSignTianyuService implements InteractWithPos{

	private UnionPayBean elecSignPayBean;
	private ExtendPayBean elecSignExtendPayBean;
	
	private MyExtra myExtra;
	private String amount;
	
	private ElecSignInterface elecSignInterface;
	
	private Context context;
	
	private String batchNo;
	private String systemTrackingNumber;
	
	private boolean result;
	
	/**
	 * Holds the last MAC from generateMacWithPos; it is reset to null on each call.
	 */
	private String mac;
	
	private HttpClientBean httpClientBean;
	
	private final static String TAG = "Tianyu.ElecSign";
	private final boolean isLog = true;
	
	private String action = "TRADE";
	
	private DeviceApi deviceApi;
	private DeviceDelegate delegate;
	
	private String buyCount;
	private String customerNo;
	private String recommendCusNo;
	private String bankCustomerNo;
	private String vouchersNos;
	
	private ExtendPayBean tradeExtendPayBean;//交易报文实体类
	
	/**
	 * Rebinds the callback target and creates a new DeviceApi with its own delegate, leaving the
	 * stored trade data untouched.
	 */
	public void resetListener(Context context, ElecSignInterface elecSignInterface){
		this.elecSignInterface = elecSignInterface;
		delegate = new DeviceDelegate();
		deviceApi = new DeviceApi(context);
		deviceApi.setDelegate(delegate);
	}

	public void elecSign(
			Context context,
			UnionPayBean elecSignPayBean,
			ExtendPayBean tradeExtendPayBean,
			MyExtra myExtra,
			String amount,
			ElecSignInterface elecSignInterface,
			String buyCount,String customerNo,String recommendCusNo,String bankCustomerNo,String vouchersNos) {
		this.context = context;
		this.elecSignInterface = elecSignInterface;
		this.elecSignPayBean = elecSignPayBean;
		this.tradeExtendPayBean = tradeExtendPayBean;
		this.myExtra = myExtra;
		this.amount = amount;
		this.buyCount = buyCount;
		this.bankCustomerNo = bankCustomerNo;
		this.recommendCusNo = recommendCusNo;
		this.customerNo = customerNo;
		this.vouchersNos = vouchersNos;
		// A new DeviceApi and delegate are created for every trade call before the connection is
		// checked.
		delegate = new DeviceDelegate();
		deviceApi = new DeviceApi(context);
		deviceApi.setDelegate(delegate);
		boolean isConnected = deviceApi.isConnected();
		if (isConnected) {
			action = "TRADE";
			readBatchNoSysNo();
		} else {
			// A disconnected reader is reported with the same message as a failed serial update,
			// and no connect attempt is made here.
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}
	
	public void toCloseDev(Context contxt,ElecSignInterface myElecSignInterface){
		this.context = contxt;
		this.elecSignInterface = myElecSignInterface;
		// The new DeviceApi is bound to whatever delegate this instance already holds before
		// closing.
		deviceApi = new DeviceApi(context);
		deviceApi.setDelegate(delegate);
		closeDev();
	}
	
	private void readBatchNoSysNo() {
		try {
			String bret = deviceApi.getBatchAndFlow();
			/**
			 * 第一次黑屏，批次流水不成功，因此要先初始化
			 */
			if ("FFFFFFFFFFFF".equals(bret)||"FFFFFFFFFFFF".toLowerCase().equals(bret)) {
				result = deviceApi.updateBatchAndFlow("000001000001");
				if (!result) {
					elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
					return;
				}
				bret = deviceApi.getBatchAndFlow();
			}
			// e.g. 000001000042 splits into batch 000001 and serial 000042; a value shorter than
			// six characters throws into the catch below.
			batchNo = bret.substring(0, 6);
			systemTrackingNumber = bret.substring(6, bret.length());
			updateSysNoToPOS();
		} catch (Exception e) {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}

	private void updateSysNoToPOS() {
		try {
			/**
			 *POS机流水+2，但是在生成报文时，需要传POS机流水+1
			 */
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 2);
			result = deviceApi.updateBatchAndFlow(batchNo + systemTrackingNumber);
			if (result) {
				// Message building and the network call run on a new thread, so this method
				// returns before the trade result is reported.
				new Thread() {
					public void run() {
						buildTradeData();
					}
				}.start();
			} else {
				elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			}
		} catch (Exception e) {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}
	
	/** 3. 生成交易报文 * */
	private void buildTradeData() {
		try {
			/**
			 * 生成交易报文时，需要传POS机流水+1，即通道
			 */
			String systemTrackingNumber_trade = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) - 1);
			myExtra.setSystemTrackingNumber(systemTrackingNumber_trade);
			
			// The same batch and trade serial go into the message, into myExtra and into ranmomId
			// below.
			tradeExtendPayBean.getUnionPayBean().setBatchNo(batchNo);
			tradeExtendPayBean.getUnionPayBean().setSystemsTraceAuditNumber(systemTrackingNumber_trade);
			
			/**
			 * 接下来就是生成交易报文了
			 */
			String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(tradeExtendPayBean, this));
			Log.i("", "data, trade,reqDataStr length="+(reqDataStr == null ? 0 : reqDataStr.length()));
			Log.i("", "testLocation:latitude="+myExtra.getLatitude()+", longitude="+myExtra.getLongitude()+", cityCode="+myExtra.getCityCode()+", ipAddress="+myExtra.getIp());
			// ranmomId joins the value from getPosCati with the batch and the trade serial.
			String ranmomId = myExtra.getPosCati() + batchNo + systemTrackingNumber_trade;
			String resJsonStr = ServerInterface.trade(
					context, Utils.getBaseUrl(context),
					SaveInfoUtil.getUserId(context),
					tradeExtendPayBean.getUnionPayBean().getPan(), amount,
					SaveInfoUtil.getLoginKey(context), reqDataStr, myExtra,
					buyCount, bankCustomerNo, recommendCusNo, ranmomId,vouchersNos);
			Log.i("", "res,resJsonStr="+resJsonStr);
			// The server reply, the signature beans and the batch and trade serial go to
			// TradeAndElecSignHandler, which carries the flow on from here.
			new TradeAndElecSignHandler(context, resJsonStr,
					elecSignInterface, elecSignPayBean,
					elecSignExtendPayBean, this,batchNo,systemTrackingNumber_trade,vouchersNos)
					.handler();
		} catch (Exception e) {
			e.printStackTrace();
			elecSignInterface.elecSign(false,
					context.getString(R.string.to_pay_exception));
		}
	}


	@Override
	public String generateMacWithPos(String macXORSource) {
		mac = null;
		// Uses master key index 0 over the raw bytes of the hex source. A non-null result is
		// upper-cased, and null is returned as it is.
		mac = deviceApi.getMacWithMKIndex(0,Utils.hexString2ByteArray(macXORSource));
		if(mac != null){
			mac = mac.toUpperCase();
		}
		return mac;
	}

	private void closeDev() {
		// Cancel, disconnect and the closeDev notice run in that order on a new thread. When
		// deviceApi is null nothing is done and closeDev is never called.
		new Thread() {
			public void run() {
				if (deviceApi != null) {
					deviceApi.cancel();
					deviceApi.disconnectDevice();
					elecSignInterface.closeDev();
				}
			}
		}.start();
	}
	
	/**
	 * Receives DeviceApi callbacks; only disconnects and card reads are logged, and every other
	 * callback does nothing.
	 */
	class DeviceDelegate implements IDeviceDelegate{

		public DeviceDelegate() {
		}

		@Override
		public void onConnectedDevice(boolean arg0) {
			
		}

		@Override
		public void onDisconnectedDevice(boolean arg0) {
			Log.i(TAG, "onDisconnectedDevice:" + arg0);
		}

		@Override
		public void onDownGradeTransaction(HashMap arg0) {
			
		}

		@Override
		public void onGetMacWithMKIndex(byte[] arg0) {
			
		}

		@Override
		public void onReadCard(HashMap arg0) {
			Log.i(TAG, "onReadCard:" + arg0.toString());
		}

		@Override
		public void onReadCardData(HashMap arg0) {
			Log.i(TAG, "onReadCardData:" + arg0.toString());
		}

		@Override
		public void onUpdateWorkingKey(boolean[] arg0) {
			
		}

		@Override
		public void onUpdateMainKey(boolean arg0) {
			
		}

		@Override
		public void onWaitingcard() {
			
		}
		
	}
	
}
