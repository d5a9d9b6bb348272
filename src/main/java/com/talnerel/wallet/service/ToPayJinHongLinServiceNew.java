/*
 * Drives a Bluetooth card reader through BluetoothCommmanager for one payment: connect, read the
 * card, optionally encrypt a PIN, compute a MAC, then disconnect. The instance registers itself as
 * the manager's listener, so every device result comes back through the callback methods.
 * ExtraCheck connects, ExtraToPay starts the card read, and onReadCardData copies card fields into
 * the inherited card state. For an "A80" device it then asks for a PIN; toPayInPwd and
 * swipPinSucess end in setCardInfo and toElecSign. generateMacWithPos blocks its caller while a
 * worker thread asks for a MAC, and getMacSucess supplies the value it waits for.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 金虹林支付service
 * 
 */
public class ToPayJinHongLinServiceNew extends BaseToPayService implements
		InteractWithPos,BlueStateListenerCallback {
	
	/**
	 * Shared between threads: generateMacWithPos clears and polls it, and the getMacSucess
	 * callback sets it to the upper-cased MAC.
	 */
	private String mac;
	
	/**
	 * Replaced by the device's card map on every onReadCardData call.
	 */
	private Map<String, String> mapcard = new HashMap<String, String>();

	private BluetoothCommmanager bluetoothComm=null;
	/**
	 * 降级标识
	 */
	private String Downgrad;
	/**
	 * Holds the Track3 value from the most recent card read; it is empty when the read had no
	 * Track3 entry.
	 */
	private String track3_data;
	//等待时间
	private static final long WAIT_TIMEOUT = 15000;

	@Override
	public void ExtraCheck() {
		// Passing this as the first argument makes this object the listener, so the connection
		// result arrives through onBluetoothConected or onBluetoothConectedFail.
		bluetoothComm = BluetoothCommmanager.getInstance(this,this.context);
		startOpenDev();
	}

	@Override
	public void startOpenDev() {
		new Thread() {
			public void run() {
				try {
					// connect only starts the link; only an exception thrown here is reported as a
					// failed check, and the real outcome comes through the callbacks.
					identifier = chooseDevice.getId();
					bluetoothComm.connect(identifier);
				} catch (Exception e) {
					toPayInterface.check(false, "");
				}
			};
		}.start();
	}
	@Override
	public void ExtraToPay() {
		// The manager is fetched again because ExtraToPay can run without ExtraCheck having set
		// the field on this instance; it waits one second on a worker thread before reading.
		bluetoothComm = BluetoothCommmanager.getInstance(this,this.context);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay",Log.getStackTraceString(e), false);
				}

				waitCard();
			};
		}.start();
	}

	@Override
	public void waitCard() {
		try {
            // amountYuan keeps the unformatted amount, while the device gets the formatted string
            // parsed as a long; a string that is not a number throws and is reported as a card
            // read failure.
            amountYuan = amount;
            String _amount = Utils.formatAmount(amount);

			Utils.isLogInfo("PosDevice.ToPay", "_amount = " + _amount, true);
			// This call does not return card data; the result arrives later through
			// onReadCardData, onTimeout or onError.
			bluetoothComm.readCard(WAIT_TIMEOUT,Long.valueOf(_amount));
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "读取卡信息异常1：" + Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
		}
		
	}

	@Override
	public void toPayInPwd(String type, String password) {
			Utils.isLogInfo("PosDevice.ToPay", "toPayInPwd", false);
		// Only the "A80" type is handled, and any other type leaves the payment waiting.
		if("A80".equals(type)){
			if(!password.equals("")){
				try {
					// The encrypted PIN block comes back through swipPinSucess, which finishes the
					// payment.
					bluetoothComm.encryptPin(password);
				} catch (Exception e) {
					Log.e("PosDevice.ToPay","DEVICE_TYPE_JINHONGLIN_JHLA80.error:"+e.getMessage());
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
				}
			}else {
				// An empty password takes the no-PIN path: this fixed pin value is stored and the
				// payment continues straight to the signature step.
				pin = "FFFFFFFFFFFFFFFF";
				setCardInfo(cardTag, pin, PAN, expired_date, card_seq_No ,field_data,track2);
				toElecSign();
			}
		}
	}

	@Override
	public void toCloseDev(Context context,ToPayInterface toPayInterface) {
		this.context = context;
		this.toPayInterface = toPayInterface;
		// When the link is already down, only the caller is told that the device is closed.
		if(!bluetoothComm.isBTConnected()){
			toPayInterface.closeDev();
		}else {
			try {
				// If disconnect throws, the error is only logged and closeDev is not called.
				bluetoothComm.disconnect();
				toPayInterface.closeDev();
			} catch (Exception e) {
				Log.e("PosDevice.ToPay","toCloseDev.error:"+e.getMessage());
			}
		}
	}

	@Override
	public void toCloseDev(Context context, ToPayInterface toPayInterface, String deviceId) {

	}

	@Override
	public String generateMacWithPos(final String macXORSource) {
		Utils.isLogInfo("PosDevice.ToPay","generateMacWithPos -> macXORSource:"+macXORSource.toString(), false);
		// Cleared first, so that a MAC left over from an earlier call cannot be returned.
		mac = null;
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						bluetoothComm.generateMac(macXORSource);
					} catch (Exception e) {
						Utils.isLogError("PosDevice.ToPay","generateMacWithPos.error:"+ Log.getStackTraceString(e), false);
						toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail),null, null);
					}
				}
			}).start();
			
			// Polls 51 times at 200 ms each, about 10.2 seconds at most, and stops as soon as
			// getMacSucess has set mac.
			for (int i = 0; i <= 50; ++i) {
				Thread.sleep(200);
				if (mac != null) {
					break;
				}
			}
			Utils.isLogInfo("PosDevice.ToPay","generateMacWithPos -> mac:"+mac, false);
			// Null if no MAC arrived in time; in that case no failure is reported from here.
			return mac;
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "计算Mac失败:"+Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_read_card_fail),null, null);
		}
		return null;
	}
	@Override
	public void onBluetoothConected() {
		connectSuccess();
	}

	@Override
	public void onBluetoothConectedFail() {
		connectFail();
	}

	@Override
	public void onBluetoothDisconnected() {
		// Only releases the manager's resources and does not report anything to toPayInterface.
		bluetoothComm.closeResource();
	}
	@Override
	public void onReadCardData(Map hashcard) {
		Utils.isLogInfo("PosDevice.ToPay", "读卡信息start----------------------------", false);
		Utils.isLogInfo("PosDevice.ToPay", "读卡信息----------------------------"+hashcard.keySet(), false);
		String result_PAN = "";
		String result_card_seq_No = "";
		String result_field_data = "";
		String result_track3_data = "";
		String result_expired_date = "";
		String onReceive = "";
		Set<Map.Entry<String, String>> set;
		try {
			// Only the listed keys are used and all others are ignored; for example, "SzEntryMode"
			// becomes cardTag and "Track55" becomes field_data.
			mapcard = hashcard;
			set = mapcard.entrySet();
			for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
					.hasNext();) {
				Map.Entry<String, String> entry = it
						.next();
				if ("PAN".equals(entry.getKey())) {
					result_PAN = entry.getValue();
				} else if ("SzEntryMode".equals(entry.getKey())) {
					cardTag = entry.getValue();
				} else if ("Track2".equals(entry.getKey())) {
					track2 = entry.getValue();
				} else if ("PanSeqNo".equals(entry.getKey())) {
					result_card_seq_No = entry.getValue();
				} else if ("Track55".equals(entry.getKey())) {
					result_field_data = entry.getValue();
				} else if ("Track3".equals(entry.getKey())) {
					result_track3_data = entry.getValue();
				} else if ("ExpireDate".equals(entry.getKey())) {
					result_expired_date = entry.getValue();
				} else if ("Downgrad".equals(entry.getKey())) {
					Downgrad = entry.getValue();
				}else if ("onReceive".equals(entry.getKey())){
					onReceive = entry.getValue();
				}
			}
			Utils.isLogInfo("PosDevice.ToPay", "onReceive = " + onReceive, true);
			if ("0200".equals(cardTag)) {
				cardTag = "0200";
			} else if ("0500".equals(cardTag)) {
				cardTag = "0500";
			} else if ("0700".equals(cardTag)) {
				cardTag = "0700";
			}
			
			track3_data = result_track3_data;
			// Downgrad is a field, so if the map has no "Downgrad" entry, the value from an
			// earlier read decides; "0" continues, "1" is refused, and anything else is an error.
			if ("0".equals(Downgrad)) {
				if ("0200".equals(cardTag)) {
					Utils.isLogInfo("PosDevice.ToPay", "磁条卡", false);
					// Track2 is cut at the first F, then at the first f, and every D or d becomes
					// '=', e.g. "1234D5678FF" becomes "1234=5678".
					int index= track2.indexOf("F");
					if(index>-1){
						track2=track2.substring(0,index);
					}
					index= track2.indexOf("f");
					if(index>-1){
						track2=track2.substring(0,index);
					}
					if (track2.indexOf("D")>-1){
						String track2p= track2.replace("D","=");
						track2=track2p;
					}
					if (track2.indexOf("d")>-1){
						String track2p= track2.replace("d","=");
						track2=track2p;
					}
					// A swiped card only sets PAN and track2, so the expiry date, sequence number
					// and IC data keep their earlier values.
					PAN = result_PAN;
				}
				if ("0500".equals(cardTag)) {
					Utils.isLogInfo("PosDevice.ToPay", "IC卡", false);
					int index= track2.indexOf("F");
					if(index>-1){
						track2=track2.substring(0,index);
					}
					index= track2.indexOf("f");
					if(index>-1){
						track2=track2.substring(0,index);
					}
					if (track2.indexOf("D")>-1){
						String track2p= track2.replace("D","=");
						track2=track2p;
					}
					if (track2.indexOf("d")>-1){
						String track2p= track2.replace("d","=");
						track2=track2p;
					}
					expired_date = result_expired_date;
					card_seq_No = result_card_seq_No;
					PAN = result_PAN;
					field_data = result_field_data;
				}
				if ("0700".equals(cardTag)) {
					Utils.isLogInfo("PosDevice.ToPay", "非接", false);
					int index= track2.indexOf("F");
					if(index>-1){
						track2=track2.substring(0,index);
					}
					index= track2.indexOf("f");
					if(index>-1){
						track2=track2.substring(0,index);
					}
					if (track2.indexOf("D")>-1){
						String track2p= track2.replace("D","=");
						track2=track2p;
					}
					if (track2.indexOf("d")>-1){
						String track2p= track2.replace("d","=");
						track2=track2p;
					}
					expired_date = result_expired_date;
					card_seq_No = result_card_seq_No;
					PAN = result_PAN;
					field_data = result_field_data;
				}
				Utils.isLogInfo("PosDevice.ToPay", "PAN：" + PAN, false);
				Utils.isLogInfo("PosDevice.ToPay", "cardTag：" + cardTag, false);
				Utils.isLogInfo("PosDevice.ToPay", "card_seq_No:" + card_seq_No, false);
				Utils.isLogInfo("PosDevice.ToPay", "field_data：" + field_data, false);
				Utils.isLogInfo("PosDevice.ToPay", "expired_date：" + expired_date, false);
				 Utils.isLogInfo("PosDevice.ToPay", "读卡信息end----------------------------", false);
				// Only an A80 device gets the PIN prompt; the entered PIN comes back through
				// toPayInPwd.
				if ("A80".equals(pos.getDeviceType())) {
					toPayInterface.toPayInputPwdTip(inputPwdCount);
				} else if ("M60-A".equals(pos.getDeviceType())) {
				}
			} else if("1".equals(Downgrad)){
				Utils.isLogError("PosDevice.ToPay","降级",false);
				toPayInterface.toPay(false,"01",context.getString(R.string.cannot_reduce_in_rank),null,null);
			}else{
				Utils.isLogError("PosDevice.ToPay","Downgrad:"+Downgrad,false);
				toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_exception),null, null);
			}
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "读取卡信息异常2：" + Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_exception),null,null);
		}
	}
	@Override
	public void swipPinSucess(String pinblock) {
		// The PIN block from encryptPin is upper-cased before it is stored with the card fields.
		pin = pinblock;
		pin = pin.toUpperCase();

		setCardInfo(cardTag, pin, PAN, expired_date, card_seq_No ,field_data,track2);
		toElecSign();
	}
	@Override
	public void swipCardSucess(String s) {
		
	}
	@Override
	public void onError(int nResult, String MsgData) {
		Utils.isLogError("PosDevice.ToPay",nResult+":"+MsgData,false);
		// The device's message text is passed on unchanged as the failure reason, and nResult is
		// only logged.
		toPayInterface.toPay(false,"01",MsgData,null,null);
	}
	@Override
	public void onBluetoothIng() {
		
	}

	@Override
	public void onBluetoothPowerOn() {

	}

	@Override
	public void onBluetoothPowerOff() {

	}
	@Override
	public void onTimeout() {
		Utils.isLogError("PosDevice.ToPay","onTimeout()",false);
		toPayInterface.toPay(false,"01",context.getString(R.string.time_out),null,null);
	}
	@Override
	public void onWaitingForCardSwipe() {
	}
	@Override
	public void onDetectIC() {
		
	}
	@Override
	public void onDeviceInfo(Map<String, String> map) {
		
	}
	@Override
	public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> arrayList) {

	}
	@Override
	public void onLoadMasterKeySucc(Boolean aBoolean) {

	}

	@Override
	public void onLoadWorkKeySucc(Boolean aBoolean) {

	}

	@Override
	public void onSetSucc(Boolean aBoolean) {

	}

	@Override
	public void getGetSucess(boolean b, String s,String s1) {

	}
	@Override
	public void getMacSucess(String macdata) {
		// Setting mac is what ends the polling loop in generateMacWithPos.
		mac = macdata.toUpperCase();
	}

	@Override
	public void onScanTimeout() {

	}
}
