/*
 * Drives a card terminal through the SmitSDJ SDK and turns its asynchronous replies into
 * PosResultListener callbacks. Each request method builds a JSON payload and passes it to
 * smit.exec with a command id. The reply arrives later in onResponse under the same id, which
 * reads its status field ("00" means success) and calls the matching listener method. Replies
 * carry no context, so fields such as keyType, index, cout_aid, cout_public_key, batchNo and
 * systemTrackingNumber record which request is in flight, and requests of one kind must not
 * overlap. init must run first, because every other method uses the smit instance it creates.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smit.oem.SmitSDJ;

/**
 * Serves both as the PosDeviceManager the app calls and as the SDK listener that receives
 * connection events and command replies, so requests and their results meet in one object.
 */
public class GuoWeiManager implements PosDeviceManager,
		SmitSDJ.OnSmitSDJListener {

	private static final String TAG = "GuoWeiManager";
	private Context context;
	private PosResultListener listener;
	private SmitSDJ smit;
	/**
	 * Device id saved by connect and reused by disconnect; it is null until connect has run.
	 */
	private String id;
	/**
	 * Master key index sent with each work key; both key loaders set it to 0.
	 */
	private int tmkIndex = 0;
	/**
	 * Shared cursor into GUOWEI_AID and LANDI_PUBLIC_KEY for both add chains; successful clears
	 * and finished chains reset it to 0, so AID loading and public key loading must not run at the
	 * same time.
	 */
	private int index = 0;
	private String wkey;
	/**
	 * Type of the work key last sent with 0x2238; onResponse reads it to tell a PIN key reply
	 * (0x12) from a MAC key reply (0x13).
	 */
	private int keyType;
	/**
	 * 0 while an AID clear is outstanding, 1 while an add is; decides which callback a 0x2244
	 * reply goes to.
	 */
	private int cout_aid = 0;
	/**
	 * 0 while a public key clear is outstanding, 1 while an add is; decides which callback a
	 * 0x2243 reply goes to.
	 */
	private int cout_public_key = 0;
	/**
	 * Kept between a request and its reply so the 0x4015 success callback can report them.
	 */
	private String batchNo;
	private String systemTrackingNumber;

	public GuoWeiManager(Context context, PosResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void init() {
		// Creates the SDK from the OApplication init string for argument 3 and registers this
		// object as its listener before starting it.
		smit = new SmitSDJ(context, OApplication.getInitString(3));
		smit.setOnSmitSDJListener(this);
		smit.start();
	}

	@Override
	public boolean isConnect() {
		return smit.isConnected();
	}

	@Override
	public void disconnect() {
		smit.disconnect(id);
	}

	@Override
	public void connect(DevInfo chooseDevice) {
		// The outcome is delivered through onDeviceConnected, not as a return value.
		id = chooseDevice.getId();
		smit.connect(id);
	}

	@Override
	public void cancel() {
		smit.exec(8786, null);
	}

	@Override
	public void getSn() {
		// The serial number comes back in onResponse under 8747.
		smit.exec(8747, null);
	}

	@Override
	public void readBatchNoAndSerailNo() {
		Utils.LogInfo(TAG, "获取批次流水");
		try {
			// Requests tags 0xDF49 and 0xDF50 in one 0x4016 read; onResponse splits the reply into
			// the tracking number and the batch number.
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tag", 0xDF49);
			jsonArray.put(jsonObject);

			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("tag", 0xDF50);
			jsonArray.put(jsonObject1);

			smit.exec(0x4016, jsonArray.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "获取批次流水异常：" + Log.getStackTraceString(e));
			listener.readBatchNoAndSerailNoFail();
		}
	}

	@Override
	public void writeBatchNoAndSerailNo(final String BatchNo, String SerailNo) {
		Utils.LogInfo(TAG, "更新流水号");
		try {
			// Stores the next tracking number, so SerailNo "41" gives 42 before formatting. A
			// non-numeric SerailNo throws NumberFormatException and ends in
			// writeBatchNoAndSerailNoFail.
			systemTrackingNumber = Utils.formatSystemTrackingNo((Integer.parseInt(SerailNo)+1));
			JSONArray jsonArray = new JSONArray();
			JSONObject tempJ = new JSONObject();
			tempJ.put("tag", 0xDF49);
			tempJ.put("length", 3);
			tempJ.put("value", systemTrackingNumber);
			jsonArray.put(tempJ);
			smit.exec(0x4015, jsonArray.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "更新流水异常：" + Log.getStackTraceString(e));
			listener.writeBatchNoAndSerailNoFail();
		}
	}


	@Override
	public void loadMainKey(String mainKey) {
		// Only the first 16 characters are sent. A shorter mainKey throws
		// StringIndexOutOfBoundsException, which the JSONException catch does not handle, so it
		// reaches the caller.
		String MasterKey = mainKey.substring(0, 16);
		// This local shadows the field, so the key always goes to slot 0 and the shared AID/public
		// key cursor stays untouched.
		int index = 0;
		JSONObject object = new JSONObject();
		try {
			object.put("index", index);
			object.put("mainKey", MasterKey);
			object.put("customer_id", 1);
			smit.exec(0x2267, object.toString());
		} catch (JSONException e) {
			Utils.LogError(TAG, "同步主密钥异常："+Log.getStackTraceString(e));
			listener.loadMainKeyFail();
		}
	}

	@Override
	public void loadPinKey(String pinKey, String wkeyChecksum_pin) {
		Utils.LogInfo(TAG, "注入PinKey秘钥...");
		try {
			// keyType must be set before exec so the 0x2238 reply is routed to the PIN branch. A
			// MAC load started before that reply arrives would redirect it.
			keyType = 0x12;
			wkey = pinKey;
			tmkIndex = 0x00;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("wkey", wkey);
			jsonObject.put("wkey_checksum", wkeyChecksum_pin);
			jsonObject.put("tmk_index", tmkIndex);
			jsonObject.put("key_type", keyType);
			Utils.LogInfo(TAG, "PinKey秘钥参数: " + jsonObject.toString());
			smit.exec(0x2238, jsonObject.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "注入PinKey秘钥异常：" + Log.getStackTraceString(e));
			listener.loadPinKeyFail();
		}
	}

	@Override
	public void loadMacKey(String macKey, String wkeyChecksum_mac) {
		Utils.isLogInfo(TAG, "注入MacKey秘钥...", false);
		try {
			// With 0x13, a successful reply goes on to clearAids instead of reporting MAC success
			// directly.
			keyType = 0x13;
			wkey = macKey;
			tmkIndex = 0x00;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("wkey", wkey);
			jsonObject.put("wkey_checksum", wkeyChecksum_mac);
			jsonObject.put("tmk_index", tmkIndex);
			jsonObject.put("key_type", keyType);
			Utils.LogInfo(TAG, "Mac秘钥参数: " + jsonObject.toString());
			smit.exec(0x2238, jsonObject.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "注入MacKey秘钥异常：" + Log.getStackTraceString(e));
			listener.loadMacKeyFail();
		}
	}

	@Override
	public void loadPinAndMacKey(String pinMacKey) {
		// Does no device work; it only tells the listener to start the separate PIN key load.
		listener.toLoadPinKey();
	}

	@Override
	public void readCard(String amount) {

	}

	@Override
	public void getPin() {
		
	}

	@Override
	public void encryptPin() {

	}

	@Override
	public String generateMac(String macXORSource) {
		return null;
	}

	@Override
	public void clearAids() {
		// Operate 1 with empty data clears the list, and cout_aid 0 marks the reply as a clear.
		int operate = 0x01;
		cout_aid = 0;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("operate", operate);
			jsonObject.put("aid_data","");
			Utils.isLogInfo(TAG,"清除AID...: " + jsonObject.toString(), false);
			smit.exec(0x2244, jsonObject.toString());

		} catch (Exception e) {
			Utils.LogError(TAG, "清除AID异常：" + Log.getStackTraceString(e));
			listener.clearAIDsFail();
		}
	}

	@Override
	public void addAid() {

		int operate = 0x02;
		// Marks an add in flight. Each call sends only the entry at the shared index; onResponse
		// advances index and calls addAid again.
		cout_aid = 1;
		String aidData = AppConfig.GUOWEI_AID[index];
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("operate", operate);
			jsonObject.put("aid_data",aidData);
			Utils.isLogInfo(TAG,"添加AID...:" + jsonObject.toString(), false);
			smit.exec(0x2244, jsonObject.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "添加AID异常：" + Log.getStackTraceString(e));
			listener.addAIDsFail();
		}
	}

	@Override
	public void clearPubKey() {
		int operate = 0x01;
		cout_public_key = 0;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("operate", operate);
			jsonObject.put("pubkey_data","");
			Utils.isLogInfo(TAG,"清除pub_key...:" + jsonObject.toString(), false);
			smit.exec(0x2243, jsonObject.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "清除pub_key异常：" + Log.getStackTraceString(e));
			listener.clearPublicKeyFail();
		}
	}

	@Override
	public void addPubKey() {
		int operate = 0x02;
		cout_public_key = 1;
		// Reads the table at the shared index before the try, so an index past the end throws to
		// the caller.
		String capkData = AppConfig.LANDI_PUBLIC_KEY[index];
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("operate", operate);
			jsonObject.put("pubkey_data", capkData);
			smit.exec(0x2243, jsonObject.toString());
		} catch (Exception e) {
			Utils.LogError(TAG, "添加pub_key异常：" + Log.getStackTraceString(e));
			listener.addPublicKeyFail();
		}
	}
	
	@Override
	public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
		listener.connectResuleSuccess();
	}

	@Override
	public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
		listener.disConnectSuccess();
		// The listener is told first, then the SDK is stopped.
		smit.stop();
	}
	
	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice bluetoothDevice) {

	}

	@Override
	public void onResponse(int msgId, Object response) {
		// Each case casts response to String and parses it as JSON. A cast or parse failure lands
		// in that case's catch, and unlisted ids fall to default and are ignored.
		switch (msgId) {
			case 0x2243:
				try {
					JSONObject jsonObj = new JSONObject((String) response);
					String status = jsonObj.getString("status");
					if (status.equals("00")) {
						if (cout_public_key == 0) {
							Utils.isLogInfo(TAG, "清除Public_key成功：" + response,false);
							index = 0;
							listener.clearPublicKeySuccess();
						} else if (cout_public_key == 1) {
							//添加pubKey
							Utils.isLogInfo(TAG, "添加Public_key成功：" + response,false);
							// Example: with 3 keys, successive replies move index to 1, then 2,
							// then 3, which equals the length. index then resets and
							// addPublicKeySuccess fires after the third key.
							index += 1;
							if (index >= AppConfig.LANDI_PUBLIC_KEY.length) {
								index = 0;
								listener.addPublicKeySuccess();
							} else {
								addPubKey();
							}
						}
					} else {
						// 未成功
						Utils.LogError(TAG, "public_key其他返回："+status);
						if (cout_public_key == 0) {
							listener.clearPublicKeyFail();
						} else {
							listener.addPublicKeyFail();
						}
						// Resets the mode after a failure. index keeps its value until the next
						// clear.
						cout_public_key = 0;
					}
				} catch (Exception e) {
					Utils.LogError(TAG, "Public_key操作异常："+Log.getStackTraceString(e));
					listener.addPublicKeyFail();
				}
				break;
			case 0x2244:
				try {
					JSONObject jsonObj = new JSONObject((String) response);
					String status = jsonObj.getString("status");
					if (status.equals("00")) {
						if (cout_aid == 0) {
							Utils.isLogInfo(TAG, "清除AID成功" + response,false);
							index = 0;
							listener.clearAIDsSuccess();
						} else if (cout_aid == 1) {
							Utils.isLogInfo(TAG, "添加AID成功" + response,false);
							// Same stepping as the public key chain, but bounded by
							// GUOWEI_AID.length and ending in addAIDsSuccess.
							index += 1;
							if (index >= AppConfig.GUOWEI_AID.length) {
								index = 0;
								listener.addAIDsSuccess();
							} else {
								addAid();
							}
						}
					} else {
						// 未成功
						Utils.LogError(TAG, "AID其他返回："+status);
						if (cout_aid == 0) {
							listener.clearAIDsFail();
						} else {
							listener.addAIDsFail();
						}
						cout_aid = 0;
					}
				} catch (Exception e) {
					Utils.LogError(TAG, "AID操作错误：" + Log.getStackTraceString(e));
					listener.addAIDsFail();
				}
				break;
			case 0x2238:
				Utils.LogInfo(TAG, "注入工作秘钥结果：" + response);
				if (keyType == 0x12) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						String status = jsonObject.getString("status");
						if ("00".equals(status)) {
							listener.loadPinKeySuccess();
						} else {
							Utils.LogError(TAG, "同步Pin工作秘钥失败" + response);
							listener.loadPinKeyFail();
						}
					} catch (Exception e) {
						Utils.LogError(TAG, "注入Pin工作秘钥结果异常："+ Log.getStackTraceString(e));
						listener.loadPinKeyFail();
					}
				} else if (keyType == 0x13) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						String status = jsonObject.getString("status");
						if ("00".equals(status)) {
							// MAC success is not reported here. The flow moves on to clearAids,
							// whose reply ends in clearAIDsSuccess or clearAIDsFail.
							clearAids();
						} else {
							Utils.LogError(TAG, "同步Mac工作秘钥失败" + response);
							listener.loadMacKeyFail();
						}
					} catch (Exception e) {
						Utils.LogError(TAG, "注入Mac工作秘钥结果异常："+ Log.getStackTraceString(e));
						listener.loadMacKeyFail();
					}
				}
				break;
			case 0x4015:
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					String status = jsonObject.getString("status");
					if ("00".equals(status)) {
						// After the default write in the 0x4016 branch, reports the values set
						// there, both "000001".
						listener.writeBatchNoAndSerailNoSuccess(batchNo,systemTrackingNumber);
					} else {
						Utils.LogError(TAG, "更新批次流水失败：" + status);
						listener.writeBatchNoAndSerailNoFail();
					}
				} catch (Exception e) {
					Utils.LogError(TAG, "更新批次流水异常："+Log.getStackTraceString(e));
					listener.writeBatchNoAndSerailNoFail();
				}
				break;
				
			case 0x4016:
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					String status = jsonObject.getString("status");
					if ("00".equals(status)) {
						String data = jsonObject.getString("data");
						String bret = data.toString();
						// Data equal to "000001" is treated as an unset device. Both tags are
						// written as "000001" with length 3 ("000001".length()/2), and the result
						// arrives through the 0x4015 write callback, not
						// readBatchNoAndSerailNoSuccess.
						if ("000001".equals(bret)) {
							Utils.isLogInfo(TAG, "DEFAULT_BATCHNO",false);
							JSONArray jsonArray = new JSONArray();
							JSONObject tempJ = new JSONObject();
							tempJ.put("tag", 0xDF49);
							tempJ.put("length", "000001".length()/2);
							tempJ.put("value", "000001");
							jsonArray.put(tempJ);
							JSONObject tempJ1 = new JSONObject();
							tempJ1.put("tag", 0xDF50);
							tempJ1.put("length", "000001".length()/2);
							tempJ1.put("value", "000001");
							jsonArray.put(tempJ1);
							String writeDataList = jsonArray.toString();
							batchNo = "000001";
							systemTrackingNumber = "000001";
							smit.exec(0x4015, writeDataList);
						} else {
							Utils.isLogInfo(TAG, "NO_DEFAULT_BATCHNO",false);
							// Splits data into halves and drops the first six characters of each.
							// A 24-character string gives middleIndex 12, the tracking number from
							// characters 6–11 and the batch number from 18–23. Data shorter than
							// 12 characters makes substring throw and ends in
							// readBatchNoAndSerailNoFail.
							int middleIndex = bret.length() / 2;
							systemTrackingNumber = bret.substring(6,middleIndex);
							batchNo = bret.substring(middleIndex+6,bret.length());
							listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
						}
					} else {
						Utils.LogError(TAG, "获取批次流水失败：" + status);
						listener.readBatchNoAndSerailNoFail();
					}
				} catch (Exception e) {
					Utils.LogError(TAG, "获取批次流水异常："+Log.getStackTraceString(e));
					listener.readBatchNoAndSerailNoFail();
				}
				break;
			case 0x2267:
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					String status = jsonObject.getString("status");
					if ("00".equals(status)) {
						listener.loadMainKeySuccess();
					} else {
						Utils.LogError(TAG, "更新主密钥失败："+response);
						listener.loadMainKeyFail();
					}
				} catch (Exception e) {
					Utils.LogError(TAG, "更新主密钥异常："+Log.getStackTraceString(e));
					listener.loadMainKeyFail();
				}
				break;
			case 8747:
				try {
					JSONObject json = new JSONObject((String) response);
					String status = json.getString("status");
					if (status.equals("00")) {
						String SN = json.getString("device_sn");
						// Keeps the last 12 characters. A shorter serial throws and is reported
						// through catchException rather than getSnFail.
						SN = SN.substring(SN.length() - 12, SN.length());
						listener.getSnSuccess(SN);
					} else {
						listener.getSnFail();
					}
				} catch (Exception e) {
					listener.catchException("获取Sn异常", Log.getStackTraceString(e));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScanFinished(List<BluetoothDevice> devices) {
		
	}

}
