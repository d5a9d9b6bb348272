/*
 * Sets up a card-reader terminal through a chain of steps and saves it as the connected device.
 * After the connect, the listener asks for device info, and the returned KSN goes to the server.
 * The server reply gives the terminal id, the shop number and a master key, which is widened and
 * imported. The batch and trace numbers are read from the device, the trace is increased and
 * written back, and an ISO 8583 sign-in is sent on a worker thread. Its reply supplies the PIN and
 * MAC keys, which are imported before a Pos record is saved. Each step calls the next one only on
 * success, and every failure ends the run with initial(false, message).
 */
package com.talnerel.wallet.service;

import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InitialDonglianService {
	private static final String TAG = "Donglian.Initia";
	/**
	 * Passed as the enable flag to every Utils.isLogInfo call in this class.
	 */
	private final boolean isLog = true;

	private CDCSwiperController m_dcswiperController;
	private DCSwiperControllerListener listener;
	private Context context;
	private InitialInterface initialInterface;
	private UpdateArgsBean updateArgsObj;
	private HttpClientBean httpClientBean;
	private String posCati, shopNo, masterKey, pinKey, macKey;
	private String batchNo, systemTrackingNumber;
	/**
	 * Holds the outcome of the latest device call; each step overwrites it before branching on it.
	 */
	private boolean result;
	/**
	 * Shared cursor into LANDI_AID and then LANDI_PUBLIC_KEY; it is reset to 0 before and after
	 * each list.
	 */
	private int index = 0;
	private ExtendPayBean extendPayBean;
	private DevInfo chooseDevice;
	private boolean firstInitial = false;
	private String identifier,name,sn,deviceType;
	
	/**
	 * Entry point: stores the callback and device, binds a controller to a fresh listener and
	 * starts the connect; the rest of the run is driven by listener callbacks.
	 */
	public void init(Context context, DevInfo chooseDevice, String deviceType, boolean firstInitial, InitialInterface initialInterface) {
		this.context = context;
		this.chooseDevice = chooseDevice;
		this.deviceType = deviceType;
		this.firstInitial = firstInitial;
		this.initialInterface = initialInterface;
		this.updateArgsObj = new UpdateArgsBean();

		listener = new myDCSwiperControllerListener();
		m_dcswiperController = new CDCSwiperController(context, listener);

		startOpenDev();

	}
	
	/**
	 * Builds a controller with the listener field set by init, disconnects through it, then
	 * reports closeDev without waiting for any disconnect callback.
	 */
	public void toCloseDev(Context context, InitialInterface initialInterface){
		this.context = context;
		this.initialInterface = initialInterface;		

		m_dcswiperController = new CDCSwiperController(context, listener);

		closeDev();

		initialInterface.closeDev();
	}

	public void startOpenDev() {
		new Thread() {
			@Override
			public void run() {
				try{
					identifier = chooseDevice.getId();
					name = chooseDevice.getName();
					// Success arrives through onDeviceConnected and failure through
					// onDeviceConnectedFailed; only exceptions thrown by this call are caught
					// below.
					m_dcswiperController.connectDevice(identifier,20);
				}catch(Exception e){
					initialInterface.initial(false, context.getString(R.string.initial_fail));
				}
			}

		}.start();
	}	

	private void getSn() {
		m_dcswiperController.getDeviceInfo();
	}

	/**
	 * Runs on the thread started by onReturnDeviceInfo; network errors, parse errors and a
	 * too-short key in handlerResult all end in the generic failure here.
	 */
	private void updateArgs(String sn) {
		try {
			String resJsonStr = ServerInterface.updateArgs(context,
					Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context), sn,SaveInfoUtil.getLoginKey(context));
			handlerResult(resJsonStr);

		} catch (Exception e) {
			e.printStackTrace();
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	private void handlerResult(String resJsonStr) throws Exception {
		// the response carries the master key, so only its length is logged
		Utils.isLogInfo(TAG, "resJsonStr length:" + (resJsonStr == null ? 0 : resJsonStr.length()), isLog);
		// A null response counts as failure; a non-null one must parse to a bean with a non-null
		// code, or the exception reaches updateArgs.
		if (resJsonStr != null) {
			httpClientBean = Utils.getGson().fromJson(resJsonStr,
					HttpClientBean.class);
			if ("00".equals(httpClientBean.getCode().trim())) {
				// A success code can still carry an error: when mobileData contains errorMessage,
				// that text is reported instead of continuing.
				if (httpClientBean.getMobileData().contains("errorMessage")) {
					String errorMsg = new JSONObject(
							httpClientBean.getMobileData())
							.getString("errorMessage");
					initialInterface.initial(false, errorMsg);
				} else {
					UpdateArgsBean ua = updateArgsObj.getUpdateArgsBean(httpClientBean.getMobileData());
					posCati = ua.getPosCati();
					shopNo = ua.getShopNo();
					masterKey = ua.getmKey();// 获取从服务器上拿到的主密钥
					// Rebuilds the key as chars 0-15, then sixteen '0' characters, then chars
					// 16-23, so a 24-char key becomes 40 chars; a shorter key throws and fails the
					// run.
					masterKey = masterKey.substring(0, 16) + "0000000000000000" + masterKey.substring(16, 24);
					injectMasterKey();
				}
			} else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
				Utils.showForceOfflineDialog(context,httpClientBean.getCode().trim());
			}else {
				if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg())) {
					initialInterface.initial(false, httpClientBean.getMsg());
				} else {
					initialInterface.initial(false, context.getString(R.string.initial_fail));
				}
			}
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	private void injectMasterKey() {
		result = m_dcswiperController.importMainKey(masterKey);
		if (result) {
			startSignIn();
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	/**
	 * Reads the batch and trace stored on the device and seeds both with 000001 when it returns
	 * twelve F characters; the first 6 chars become the batch and the rest the trace.
	 */
	private void startSignIn() {
		// 客户端签到 
		// set batchNo和ser
		String bret = m_dcswiperController.getBatchAndSer();
		if ("FFFFFFFFFFFF".equals(bret)){
			result = m_dcswiperController.importBatchAndSer("000001","000001");
			if (result) {
				bret = m_dcswiperController.getBatchAndSer();
			} else {
				initialInterface.initial(false, context.getString(R.string.initial_fail));
				return;
			}
		}
		batchNo = bret.substring(0, 6);
		systemTrackingNumber = bret.substring(6, bret.length());
		updateSysNoToPOS();
	}

	private void updateSysNoToPOS() {
		try{
			// Raises the trace before sign-in, e.g. 000001 parses to 1 and 2 is formatted; a
			// non-numeric trace throws and fails the run. The new value is written back so the
			// device and the request agree.
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
			// set batchNo和ser
			result = m_dcswiperController.importBatchAndSer(batchNo, systemTrackingNumber);
			if (result) {
				// Sign-in does network I/O, so it runs on its own thread.
				new Thread() {
					@Override
					public void run() {
						buildSigninData();
					}
				}.start();
			} else {
				initialInterface.initial(false, context.getString(R.string.initial_fail));
			}
		}catch(Exception e){
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}		
	}

	private void buildSigninData() {
		try{
			
			extendPayBean = new ExtendPayBean();
			UnionPayBean unionPayBean = new UnionPayBean();
			extendPayBean.setTransType(TransType.SIGN_IN);
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
			unionPayBean.setCardAcceptorTerminalId(posCati);
			unionPayBean.setCardAcceptorId(shopNo);
			unionPayBean.setMsgTypeCode("00");
			unionPayBean.setBatchNo(batchNo);
			unionPayBean.setNetMngInfoCode("001");
			unionPayBean.setOperator("01 ");
			extendPayBean.setUnionPayBean(unionPayBean);
			// Encodes the sign-in request to ISO 8583 bytes and sends them as a hex string.
			String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(extendPayBean, null));

			// Request id joins terminal id, batch and trace, so it changes with every increased
			// trace.
			String ranmomId = posCati + batchNo + systemTrackingNumber;

			String resJsonStr = ServerInterface.signin(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context),reqDataStr, ranmomId);
			decoding8583(resJsonStr);

		} catch (Exception e) {
			initialInterface.initial(false,	context.getString(R.string.initial_fail));
		}
	}
	
	private void decoding8583(String resJsonStr){
		try {
			httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
			// A force-quit code shows the dialog, but decoding still goes on with mobileData.
			if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
				Utils.showForceOfflineDialog(context, httpClientBean.getCode()
						.trim());
			}
			String mobileData = httpClientBean.getMobileData();
			// mobileData is the hex of an ISO 8583 reply; response code 00 continues, 97 gets its
			// own message and any other code fails.
			UnionPayBean unionPayBean = PosMessageDecoder.decoding(ISO8583Utile.hexStringToByte(mobileData),null);
			if ("00".equals(unionPayBean.responseCode)) {
				String pinmackey = unionPayBean.getSwitchingData();

				// The switching data holds two 24-char parts: chars 0-23 give the PIN key and
				// chars 24-47 the MAC key. Each is widened like the master key, to its first 16
				// chars, sixteen zeros and its last 8. Data shorter than 48 chars throws and fails
				// the run.
				pinKey = pinmackey.substring(0, 16) + "0000000000000000" + pinmackey.substring(16, 24);
				macKey = pinmackey.substring(24, 40) + "0000000000000000" + pinmackey.substring(40, 48);

				injectWorkingKey();
			}else if ("97".equals(unionPayBean.responseCode)) {
				initialInterface.initial(false,context.getString(R.string.initial_fail_97));
			} else {
				initialInterface.initial(false,context.getString(R.string.initial_fail));
			}
		} catch (Exception e) {
			e.printStackTrace();
			initialInterface.initial(false,context.getString(R.string.initial_fail));
		}
	}

	private void injectWorkingKey() {
		// On success the terminal is saved right away.
		result = m_dcswiperController.importWorkingKey(pinKey, macKey, null);
		if (result) {
			onSuccess();
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	/**
	 * Clears the device's AID list and loads AppConfig.LANDI_AID from index 0; addAid and
	 * clearPubKey continue the chain, which ends in onSuccess.
	 */
	private void clearAids(){
		result = m_dcswiperController.clearAid();
		if (result) {
			index = 0;
			addAid();
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	/**
	 * Adds one entry per call and recurses with the next index; after the last entry the index is
	 * reset and the public keys follow. Any failed add stops the chain with a failure.
	 */
	private void addAid(){
		result = m_dcswiperController.addAid(AppConfig.LANDI_AID[index]);
		if (result) {
			index ++;
			if (index >= AppConfig.LANDI_AID.length){
				index = 0;
				clearPubKey();
			}else{
				addAid();
			}
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	private void clearPubKey(){
		result = m_dcswiperController.clearPublicKey();
		if (result) {
			index = 0;
			addPubKey();
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	/**
	 * Same recursion over LANDI_PUBLIC_KEY; after the last key the index resets and onSuccess
	 * runs.
	 */
	private void addPubKey(){
		result = m_dcswiperController.addPublicKey(AppConfig.LANDI_PUBLIC_KEY[index]);
		if (result) {
			index ++;
			if (index >= AppConfig.LANDI_PUBLIC_KEY.length){
				index = 0;
				onSuccess();
			}else{
				addPubKey();
			}
		} else {
			initialInterface.initial(false, context.getString(R.string.initial_fail));
		}
	}

	private void closeDev() {
		m_dcswiperController.disconnectDevice();
	}

	/**
	 * Calls setAllNotConnect for this user and merchant first, then stores the new record with
	 * isConnect 1 and every key and counter gathered during the run.
	 */
	private void onSuccess() {
		Pos posObj = new Pos();
		posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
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
	 * Local time as yyyy-MM-dd HH:mm:ss in the default locale and time zone, with a new formatter
	 * on each call.
	 */
	public String formatCurrentTime(){
		Date nowTime = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return time.format(nowTime);
	}

	/**
	 * Drives the chain: a connect leads to getSn and device info leads to updateArgs. A failed
	 * connect and the cancel key end the run with a failure, while timeout and error only log.
	 */
	class myDCSwiperControllerListener implements DCSwiperControllerListener{
		@Override
		public void onWaitingForDevice() {
		}

		@Override
		public void onWaitingForCardSwipe() {
		}

		@Override
		public void onTimeout() {
			Utils.isLogInfo("PosDevice", "onTimeout",isLog);
		}

		@Override
		public void onReturnDeviceInfo(Map<String, String> dinfo) {
			// The KSN entry becomes sn, which is sent to the server and saved in the Pos record;
			// updateArgs runs on a new thread because it does network I/O.
			sn = dinfo.get("KSN");
			new Thread() {
				@Override
				public void run() {
					updateArgs(sn);
				}
			}.start();
		}

		@Override
		public void onReturnCardInfo(Map<String, String> card) {

		}

		@Override
		public void onNeedInsertICCard() {

		}

		@Override
		public void onError(int ind) {
			Utils.isLogInfo("PosDevice", "onError",isLog);
		}

		@Override
		public void onDeviceScanning() {
		}

		@Override
		public void onDeviceScanStopped() {
		}

		@Override
		public void onDeviceListRefresh(List<DcBleDevice> arg0) {
			
		}

		@Override
		public void onDeviceDisconnected() {
		}

		@Override
		public void onDeviceConnectedFailed() {
			Utils.isLogInfo("PosDevice", "onDeviceConnectedFailed",isLog);
			initialInterface.initial(false,context.getString(R.string.initial_fail));
		}

		@Override
		public void onDeviceConnected() {
			getSn();
		}

		@Override
		public void onDetectedCard() {

		}

		@Override
		public void onPressCancleKey() {
			initialInterface.initial(false, context.getString(R.string.cancle_trade));
		}

		@Override
		public void onReturnPinBlock(String arg0) {
			
		}
	}

}
