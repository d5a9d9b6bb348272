/*
 * Runs the multi-step setup of a Bluetooth card terminal: connect, read its serial number, fetch
 * terminal parameters from the server, inject the master key, sign in over ISO 8583 to get working
 * keys, and store the terminal locally. Each step calls the next directly or through the
 * DeviceDelegate callbacks, so the order is fixed and one chain runs per init call. Several steps
 * hop onto new threads before server or device calls. Every failure ends the chain with
 * initialInterface.initial(false, ...), and success ends with initial(true, ...) after the
 * database write. Step results live in instance fields that onSuccess later persists.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.UpdateArgsBean;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class InitialTianyuService {
	private static final String TAG = "Tianyu.Initia";
	private Context context;
	private DevInfo chooseDevice;
	private DeviceApi deviceApi;
	private DeviceDelegate delegate;
	private InitialInterface initialInterface;
	private HttpClientBean httpClientBean;
	private String deviceType;
	private ExtendPayBean extendPayBean;

	/**
	 * Used only as a parser: getUpdateArgsBean turns the server's mobileData JSON into a new bean
	 * whose values are copied into the fields below.
	 */
	private UpdateArgsBean updateArgsObj;
	private String macKey;
	private String pinKey;
	private String posCati;
	private String batchNo;
	private String systemTrackingNumber;
	private String shopNo;
	
	private String identifier; 
	private String name;
	
	/**
	 * Passed to every Utils log call as its enable flag.
	 */
	private final boolean isLog = true;
	/**
	 * Cursor shared by the AID and public-key loops; each loop resets it to 0 before starting and
	 * after finishing.
	 */
	private int index = 0;
	private String sn;
	private String masterKey;
	
	/**
	 * Scratch holder for the last boolean device result, overwritten by each step that checks one.
	 */
	private boolean result;
	/**
	 * When true, a successful working-key update goes on to reload AIDs and public keys before
	 * saving; otherwise it saves at once.
	 */
	private boolean firstInitial = false;
	
	/**
	 * Entry point: stores the caller's context and callback, builds a DeviceApi bound to a new
	 * DeviceDelegate, then starts connecting. Call this before any other step, because the steps
	 * read these fields.
	 */
	public void init(Context context, DevInfo chooseDevice, String deviceType, boolean initial,
			InitialInterface iInitialInterface) {
		this.context = context;
		this.chooseDevice = chooseDevice;
		this.deviceType = deviceType;
		this.firstInitial = initial;
		
		this.initialInterface = iInitialInterface;
		updateArgsObj = new UpdateArgsBean();
		this.delegate = new DeviceDelegate();
		deviceApi = new DeviceApi(context);
		deviceApi.setDelegate(delegate);
		
		startOpenDev();
	}
	
	/**
	 * Disconnect happens on a background thread, so iInitialInterface.closeDev() is usually called
	 * before the device has actually disconnected.
	 */
	public void toCloseDev(Context context, InitialInterface iInitialInterface){
		this.context = context;
		this.initialInterface = iInitialInterface;
		closeDev();
		iInitialInterface.closeDev();
	}
	
	/**
	 * Connection result arrives later in DeviceDelegate.onConnectedDevice, which continues the
	 * chain with getSn. The catch only covers exceptions thrown while starting the connect, not a
	 * connection that never completes.
	 */
	public void startOpenDev(){
		new Thread() {
			public void run() {
				try {
					identifier = chooseDevice.getId();
					name = chooseDevice.getName();
					// Gives this worker thread a Looper, as some Android APIs used by the device
					// SDK need one on the calling thread.
					Looper.prepare();
					deviceApi.initDevice("BlueToothDevice");
					deviceApi.connectDevice(identifier);
				} catch (Exception e) {
					initialInterface.initial(false, context.getString(R.string.initial_fail));
				}
			};
		}.start();
	}
	
	private void getSn(){
		Utils.isLogInfo(TAG, "正在获取Sn", isLog);
		// 获取SN
		sn = deviceApi.getDeviceSN();
		// A null or empty serial number stops the chain here, because the server parameter request
		// is keyed by it.
		if (sn == null || "".equals(sn)) {
			Utils.isLogError(TAG, "获取Sn失败", isLog);
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		} else {
			Utils.isLogInfo(TAG, "获取Sn成功：" + sn, isLog);
			// Server call is moved off the current thread, which may be the delegate's callback
			// thread.
			new Thread() {
				public void run() {
					updateArgs(sn);
				};
			}.start();
		}
	}
	/**
	 * Sends user id, login key and serial number to the server. Any exception, including one from
	 * handlerResult or the later key and sign-in steps that run on this same thread, is reported
	 * as a generic initial failure.
	 */
	private void updateArgs(String sn) {
		Utils.isLogInfo(TAG, "正在更新参数", isLog);
		try {
			String resJsonStr = ServerInterface.updateArgs(context,
					Utils.getBaseUrl(context),
					SaveInfoUtil.getUserId(context),
					sn, SaveInfoUtil.getLoginKey(context));
			handlerResult(resJsonStr);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.isLogInfo(TAG, "更新参数异常：" + Log.getStackTraceString(e), isLog);
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	private void handlerResult(String resJsonStr) throws Exception{
		Utils.isLogInfo(TAG, "更新参数返回：" + (resJsonStr != null), isLog);
		if (resJsonStr != null) {
			httpClientBean = Utils.getGson().fromJson(resJsonStr,
					HttpClientBean.class);
			// Code "00" can still carry an error: mobileData containing "errorMessage" is treated
			// as a JSON object whose message is passed to the caller.
			if ("00".equals(httpClientBean.getCode().trim())) {
				if(httpClientBean.getMobileData().contains("errorMessage")){
					String errorMsg = new JSONObject(httpClientBean.getMobileData()).getString("errorMessage");
					initialInterface.initial(false, errorMsg);
				}else{
					UpdateArgsBean ua = updateArgsObj.getUpdateArgsBean(httpClientBean.getMobileData());
					posCati = ua.getPosCati();
					shopNo = ua.getShopNo();
					masterKey = ua.getmKey();
					Utils.isLogInfo(TAG, "获取主密钥", isLog);
					//注入主密钥
					injectMasterKey();
				}
			} else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
			} else {
				// Prefers the server's own message text and falls back to the generic failure
				// string only when it is null or empty.
				if(httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg()))
					initialInterface.initial(false, httpClientBean.getMsg());
				else {
					initialInterface.initial(false, context.getString(R.string.initial_fail));
				}
			}
		}else{
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	private void injectMasterKey(){
		Utils.isLogInfo(TAG, "注入主密钥", isLog);
		if ("".equals(masterKey) || masterKey == null) {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
			return;
		}
		// Converts the master key string to bytes for the device with Utils.keyProcess. The
		// synchronous return value decides success here, while onUpdateMainKey only logs.
		byte[] mk = Utils.keyProcess(masterKey);
		result = deviceApi.updateMainKey(mk);
		if (result) {
			Utils.isLogInfo(TAG, "注入主密钥成功", isLog);
			startSignIn();
		} else {
			Utils.isLogError(TAG, "注入主密钥失败", isLog);
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	private void startSignIn(){
		// 获取批次流水
		String bret = deviceApi.getBatchAndFlow();
		// 如果是第一次初始化设备（即获得的批次流水为全F），那就先更新一个批次流水再获取当前批次流水
		if ("FFFFFFFFFFFF".equals(bret) || "FFFFFFFFFFFF".toLowerCase().equals(bret)) {
			result = deviceApi.updateBatchAndFlow("000001000001");
			if (result) {
				bret = deviceApi.getBatchAndFlow();
				Utils.isLogInfo(TAG, "获取批次流水成功" + bret, isLog);
			} else {
				Utils.isLogError(TAG, "获取批次流水失败", isLog);
				initialInterface.initial(false, context.getString(R.string.initial_fail));
				return;
			}
		}
		// First six characters are the batch number and the rest is the trace number. Example:
		// "000001000123" gives batch "000001" and trace "000123".
		batchNo = bret.substring(0, 6);
		systemTrackingNumber = bret.substring(6, bret.length());
		Utils.isLogInfo(TAG, "获取批次：" + batchNo, isLog);
		Utils.isLogInfo(TAG, "获取流水：" + systemTrackingNumber, isLog);
		updateSysNoToPOS();
	}
	private void updateSysNoToPOS() {
		Utils.isLogInfo(TAG, "正在更新流水号", isLog);
		// A non-numeric trace makes parseInt throw, which the catch reports as a failure.
		try {
			//流水号加1
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer
					.parseInt(systemTrackingNumber) + 1);
			// 调Pos接口，POS记流水号累加
			result = deviceApi.updateBatchAndFlow(batchNo
					+ systemTrackingNumber);
			if (result) {
				new Thread() {
					public void run() {
						Utils.isLogInfo(TAG, "更新流水号成功", isLog);
						buildSigninData();
					}
				}.start();
			} else {
				Utils.isLogError(TAG, "更新流水号失败", isLog);
				initialInterface.initial(false, context.getString(R.string.initial_fail));
			}
		} catch (Exception e) {
			Utils.isLogError(TAG, "更新流水号异常：" + Log.getStackTraceString(e), isLog);
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	/**
	 * Builds a sign-in message (network management code 001) from the terminal id, merchant
	 * number, batch and incremented trace, then sends its hex encoding to the server. Terminal id
	 * plus batch plus trace also forms the request id.
	 */
	private void buildSigninData(){
		try {
			extendPayBean = new ExtendPayBean();
			UnionPayBean unionPayBean = new UnionPayBean();
			extendPayBean.setTransType(TransType.SIGN_IN);//签到
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
			unionPayBean.setCardAcceptorTerminalId(posCati);
			unionPayBean.setCardAcceptorId(shopNo);
			unionPayBean.setMsgTypeCode("00");
			unionPayBean.setBatchNo(batchNo);
			unionPayBean.setNetMngInfoCode("001");// 签到
			unionPayBean.setOperator("01 ");
			extendPayBean.setUnionPayBean(unionPayBean);
			byte[] reqDataBytes = PosMessageEncoder.encoding(extendPayBean,
					null);
			String reqDataStr = ISO8583Utile.bytesToHexString(reqDataBytes);
			Utils.isLogInfo(TAG, "上传报文：" + reqDataStr, isLog);
			String ranmomId = posCati + batchNo + systemTrackingNumber;
			String resJsonStr = ServerInterface.signin(context, Utils.getBaseUrl(context),
					SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context),
					reqDataStr, ranmomId);
			decoding8583(resJsonStr);
		} catch (Exception e) {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	private void decoding8583(String resJsonStr) {
		try {
			httpClientBean = Utils.getGson().fromJson(resJsonStr,
					HttpClientBean.class);
			// After showing the force-offline dialog the method still goes on to decode the
			// response.
			if(Utils.isForceQuit(httpClientBean.getCode().trim())){
				Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
			}
			String mobileData = httpClientBean.getMobileData();
			byte[] reqDataBytes = ISO8583Utile.hexStringToByte(mobileData);
			UnionPayBean unionPayBean = PosMessageDecoder.decoding(
					reqDataBytes, null);
			Utils.isLogInfo(TAG, "decoding8583：" + unionPayBean.responseCode, isLog);
			// Response code "00" carries the working keys in the switching data. Characters 0 to
			// 24 form the PIN key and 24 to 48 the MAC key. Data shorter than 48 characters
			// throws, which the catch reports as a failure.
			if ("00".equals(unionPayBean.responseCode)) {
				String pinmackey = unionPayBean.getSwitchingData();
				pinKey = pinmackey.substring(0, 16)
						+ pinmackey.substring(16, 24);
				macKey = pinmackey.substring(24, 40)
						+ pinmackey.substring(40, 48);
				injectWorkingKey();
			}else if("97".equals(unionPayBean.responseCode)){
				initialInterface.initial(false, context.getString(R.string.initial_fail_97));
			}else{
				initialInterface.initial(false, context.getString(R.string.initial_fail));
			}
		} catch (Exception e) {
			e.printStackTrace();
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	/**
	 * Result arrives asynchronously in DeviceDelegate.onUpdateWorkingKey, which decides the next
	 * step.
	 */
	private void injectWorkingKey(){
		deviceApi.updateWorkingKey(null, pinKey, macKey);
	}
	
	private void clearAids(){
		Utils.isLogInfo(TAG, "clearAids...", isLog);
		result = deviceApi.clearAID();
		if(result){
			index = 0;
			addAid();
		}else{
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	/**
	 * Recursive loop over AppConfig.LANDI_AID. It loads the entry at index and recurses until
	 * every entry is loaded, then moves on to public keys. The first rejected entry ends the
	 * chain.
	 */
	private void addAid(){
		Utils.isLogInfo(TAG, "addAid...", isLog);
		result = deviceApi.updateAID(AppConfig.LANDI_AID[index]);
		if(result){
			index ++;
			if(index >= AppConfig.LANDI_AID.length){
				index = 0;
				clearPubKey();
			}else
				addAid();
		}else
			initialInterface.initial(false, context.getString(R.string.initial_fail));
	}
	private void clearPubKey(){
		Utils.isLogInfo(TAG, "clearPubKey...", isLog);
		result = deviceApi.clearRID();
		if(result){
			index = 0;
			addPubKey();
		}else{
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	
	/**
	 * Same recursive pattern over AppConfig.LANDI_PUBLIC_KEY, also through updateAID. Finishing
	 * the whole list leads to onSuccess.
	 */
	private void addPubKey(){
		Utils.isLogInfo(TAG, "addPubKey...", isLog);
		result = deviceApi.updateAID(AppConfig.LANDI_PUBLIC_KEY[index]);
		if(result){
			index ++;
			if(index >= AppConfig.LANDI_PUBLIC_KEY.length){
				index = 0;
				onSuccess();
			}else{
				addPubKey();
			}
		}else{
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}
	
	/**
	 * Only acts when a DeviceApi exists and reports a connection: it cancels any pending operation
	 * and then disconnects.
	 */
	private void closeDev() {
		new Thread() {
			public void run() {
				if (deviceApi != null && deviceApi.isConnected()) {
					deviceApi.cancel();
					deviceApi.disconnectDevice();
				}
			};
		}.start();
	}

	/**
	 * Clears the connected flag on every stored terminal for this user and merchant first, so that
	 * the newly saved one is the only terminal marked connected.
	 */
	private void onSuccess(){
	    //更新所有已连接的pos为“未连接”
	    Pos posObj = new Pos();
	    posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
		//保存pos
        Pos mypos = new Pos();
        mypos.setIdentifier(identifier);
        mypos.setUsername(SaveInfoUtil.getUserId(context));
        mypos.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
        mypos.setDeviceType(deviceType);
        mypos.setName(name);
        mypos.setSn(sn);
        mypos.setMasterKey(masterKey);
        mypos.setPosCati(posCati);
        mypos.setShopNo(shopNo);
        mypos.setBatchNo(batchNo);
        mypos.setSystemTrackingNumber(systemTrackingNumber);
        mypos.setPinKey(pinKey);
        mypos.setMacKey(macKey);
        mypos.setIsConnect(1);
        mypos.setInitialTime(formatCurrentTime());
        mypos.addToDataBase(context);
        initialInterface.initial(true, context.getString(R.string.initial_succ));
	}
	
	/**
	 * Gives local time as, for example, "2024-01-31 14:05:09", which is stored as the terminal's
	 * initial time.
	 */
	public  String  formatCurrentTime(){
		Date nowTime=new Date();
		SimpleDateFormat    time=new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String yeartodate=time.format(nowTime);
		return  yeartodate;
	}
	
	/**
	 * Only the connect and working-key callbacks move the setup chain forward. The rest are empty
	 * or only log.
	 */
	class DeviceDelegate implements IDeviceDelegate {

		public DeviceDelegate() {
		}

		@Override
		public void onReadCard(HashMap data) {
			
		}

		@Override
		public void onGetMacWithMKIndex(byte[] data) {
			
		}

		@Override
		public void onConnectedDevice(boolean ret) {
			Utils.isLogInfo(TAG, "设备已连接", isLog);
			getSn();
		}

		@Override
		public void onDisconnectedDevice(boolean ret) {
			Utils.isLogInfo(TAG, "设备已断开连接", isLog);
		}

		@Override
		public void onUpdateWorkingKey(boolean[] result) {
			Utils.isLogInfo(TAG, "onUpdateWorkingKey："+result[1]+","+result[2], isLog);
			if(result[1] && result[2]){
				if(firstInitial){
					clearAids();
				}else{
					onSuccess();
				}
			}else
				initialInterface.initial(false, context.getString(R.string.initial_fail));
		}

		@Override
		public void onUpdateMainKey(boolean result) {
			Utils.isLogInfo(TAG, "onUpdateMainKey："+result, isLog);
		}
		
		@Override
		public void onDownGradeTransaction(HashMap arg0) {
			
		}

		@Override
		public void onWaitingcard() {
			
		}

		@Override
		public void onReadCardData(HashMap arg0) {
			
		}

		
	}
	
}
