/*
 * Drives a SmitSDJ card terminal for a payment flow: connecting, loading keys, AIDs and public
 * keys, reading cards, getting PINs, computing MACs and reading or writing the batch and serial
 * numbers. Each request sends JSON through smitSdj.exec with a numeric command code and returns at
 * once. The SDK later calls onResponse with the same code and a JSON string, and that handler
 * parses it and reports the outcome through DeviceCallback. The fields keyType, aidMode,
 * pubKeyMode and keyIndex are set by the request methods and read back in onResponse to decide how
 * a reply is handled, so they must not change while a request is pending. attach must run before
 * init, which needs the context, and init must run before connect or any command.
 */
package com.talnerel.payment.core.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.emv.EmvCommands;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.common.enums.PosType;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smit.oem.SmitSDJ;

/**
 * 基于 SmitSDJ 的设备管理器
 * */
public class SmitDeviceManager extends BaseManager implements DeviceController, SmitSDJ.OnSmitSDJListener {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "p";

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * which gives lazy creation without explicit locking.
     */
    private static class InstanceHolder {
        private static final SmitDeviceManager instance = new SmitDeviceManager();
    }

    public static SmitDeviceManager getInstance() {
        return SmitDeviceManager.InstanceHolder.instance;
    }

    /**
     * Set by attach; used for string resources and for building the SDK in init.
     */
    private Context context;
    /**
     * Created once by init and reused on later init calls; null until then.
     */
    private SmitSDJ smitSdj;
    private DeviceCallback callback;
    private PosType posType;
    /**
     * Last working key passed to loadPinKey or loadMacKey, sent as wkey.
     */
    private String workKey;

    /**
     * 18 while a PIN key load is pending and 19 while a MAC key load is pending; the 8760 reply
     * handler branches on it because both loads share that command code.
     */
    private int keyType;
    private int tmkIndex = 0;
    /**
     * Position in EmvCommands.aidConfigsWithLimits or EmvCommands.capkKeys, shared by both upload
     * chains; it is reset to 0 after a successful clear and after the last entry is sent.
     */
    private int keyIndex = 0;
    /**
     * 0 means the next 8772 reply answers a clear, and 1 means it answers an add.
     */
    private int aidMode = 0;
    /**
     * Same meaning as aidMode, for 8771 replies.
     */
    private int pubKeyMode = 0;
    /**
     * Stored by connect so that disconnect can name the same device.
     */
    private String deviceId;

    private String serialNo;
    private String batchNo;
    /**
     * Volatile because calculateMacSync writes it on a worker thread while generateMac polls it on
     * the calling thread.
     */
    private volatile String macResult;

    /**
     * Formats the current local time as 14 digits, year down to second; Locale.US keeps the digits
     * ASCII, and a new formatter per call avoids sharing a non-thread-safe SimpleDateFormat.
     */
    public static String getTradeTime() {
        Date currentTime = new Date(); // 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return formatter.format(currentTime);
    }

    /**
     * Builds the SDK start-up JSON for the given work mode, with the other keys fixed; init passes
     * 3. It returns null only if building the JSON throws.
     */
    public static String buildInitParams(int mWorkMode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("work_mode", mWorkMode);
            jsonObject.put("custom_id", 3);

            // 加解密类型
            JSONObject encrypt_type = new JSONObject();
            encrypt_type.put("type", 1);
            encrypt_type.put("key", "");
            jsonObject.put("auth_type", 0);
            jsonObject.put("encrypt_type", encrypt_type);
            jsonObject.put("device_type", 0);
            jsonObject.put("protocol_type", 0);
            return jsonObject.toString();
        } catch (Exception e) {
            LogUtils.warn("Paramerter", e.getLocalizedMessage() + e.getCause());
        }
        return null;
    }

    /**
     * Reads the card fields from a successful 8803 reply into the card fields inherited from
     * BaseManager, then hands all six to onCardInfo.
     */
    private void parseCardInfo(JSONObject output) {
        // card_tag 1 sets track2 and PAN and empties expiry date, sequence number and field 55,
        // so onCardInfo receives no value left from an earlier card.
        if (output.optInt("card_tag") == 1) {
            mCardType = CardType.MC_CARD;
            mTrack2Data = output.optString("track2");
            mTrack2Data = CardDataUtils.formatTrack2(mTrack2Data);
            mPan = output.optString("PAN");
            mExpDate = "";
            mCardSeqNo = "";
            mField55Data = "";
        } else {
            // Tags 2 and 4 share the field parsing below and differ only in the card type they
            // record.
            if (output.optInt("card_tag") == 2) {
                mCardType = CardType.IC_CARD;
            } else if (output.optInt("card_tag") == 4) {
                mCardType = CardType.NFC_CARD;
            } else {
                // An unknown tag reports code 5 and returns before onCardInfo, leaving mCardType
                // and the other card fields as the previous card set them.
                callback.onCode(5, "未知卡类型");
                return;
            }
            mTrack2Data = output.optString("track2");
            mTrack2Data = CardDataUtils.formatTrack2(mTrack2Data);
            mExpDate = output.optString("expired_date");
            mCardSeqNo = output.optString("card_seq_No");
            mPan = output.optString("PAN");
            // optString returns an empty string for a missing key, so the toUpperCase on the next
            // line never sees null.
            mField55Data = output.optString("field_data");
            mField55Data = mField55Data.toUpperCase();
        }
        callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
    }

    /**
     * Runs on the worker thread started by generateMac and blocks in calcMacSync until the device
     * answers.
     */
    private void calculateMacSync(String macData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac_mode", 4);
            jsonObject.put("block_flag", 3);
            jsonObject.put("block_data", CryptoUtils.toBlockData(macData));
            LogUtils.error(TAG, "mac_mode = " + jsonObject.optInt("mac_mode") + ", block_flag = " + jsonObject.optInt("block_flag"));
            String reply = smitSdj.calcMacSync(jsonObject.toString());
            // If the reply has no MAC key, mac stays null, macResult stays null, and generateMac
            // waits out its full polling time.
            String mac = JSON.parseObject(reply).getString("MAC");
            if (mac != null) {
                mac = mac.toUpperCase();
            }
            macResult = mac;
            LogUtils.error(TAG, "****************************");
            LogUtils.error(TAG, "计算mac:" + macResult);
            LogUtils.error(TAG, "****************************");
        } catch (Exception e) {
            LogUtils.warn(TAG, "generateMacWithPos.error:" + Log.getStackTraceString(e));
            // This failure callback runs on the worker thread, not on the thread that called
            // generateMac.
            callback.onFailure(context.getString(R.string.generate_mac_error));
        }
    }

    /**
     * Sends the AID entry at keyIndex; each successful 8772 reply in onResponse advances keyIndex
     * and calls this again until the list is done. Start after a successful clearAids so that
     * keyIndex begins at 0.
     */
    @Override
    public void addAid() {
        aidMode = 1;
        String keyData = EmvCommands.aidConfigsWithLimits[keyIndex];
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", 2);
            jsonObject.put("aid_data", keyData);
            LogUtils.error(TAG, "添加AID...:" + jsonObject.toString());
            smitSdj.exec(8772, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "添加AID异常：" + Log.getStackTraceString(e));
            // A JSON failure here reports through onBegin, the same callback the 8772 handler uses
            // when an add fails.
            callback.onBegin();
        }
    }

    /**
     * Public-key counterpart of addAid: it sends capkKeys[keyIndex] with code 8771, and the 8771
     * reply handler advances through the list.
     */
    @Override
    public void addPubKey() {
        pubKeyMode = 1;
        String keyData = EmvCommands.capkKeys[keyIndex];
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", 2);
            jsonObject.put("pubkey_data", keyData);
            smitSdj.exec(8771, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "添加pub_key异常：" + Log.getStackTraceString(e));
            callback.onPrint();
        }
    }

    /**
     * The onResponse switch has no case for 8786, so any reply to this command falls through to
     * default and is ignored.
     */
    @Override
    public void cancel() {
        smitSdj.exec(8786, null);
    }

    /**
     * Sets aidMode to 0 before sending so that the 8772 reply is treated as a clear; on success
     * the handler resets keyIndex and calls onPause. The MAC key load also calls this after a
     * successful 8760 reply.
     */
    public void clearAids() {
        aidMode = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", 1);
            jsonObject.put("aid_data", "");
            LogUtils.error(TAG, "清除AID...: " + jsonObject.toString());
            smitSdj.exec(8772, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "清除AID异常：" + Log.getStackTraceString(e));
            callback.onInit();
        }
    }

    /**
     * Like clearAids, but for 8771; on success the handler resets keyIndex and calls onRelease.
     */
    @Override
    public void clearPubKey() {
        pubKeyMode = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", 1);
            jsonObject.put("pubkey_data", "");
            LogUtils.error(TAG, "清除pub_key...:" + jsonObject.toString());
            smitSdj.exec(8771, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "清除pub_key异常：" + Log.getStackTraceString(e));
            callback.onSkip();
        }
    }

    /**
     * Starts the SDK before connecting and keeps the id for disconnect; onDeviceDisconnect later
     * calls stop, which pairs with this start.
     */
    @Override
    public void connect(DevInfo devInfo) {
        deviceId = devInfo.getId();
        smitSdj.start();
        smitSdj.connect(deviceId);
    }

    @Override
    public void disconnect() {
        smitSdj.disconnect(deviceId);
    }

    /**
     * Stores the context, callback and POS type that every later call uses; it returns this so the
     * call can be chained with getInstance.
     */
    public SmitDeviceManager attach(Context context, DeviceCallback callback, PosType posType) {
        this.context = context;
        this.callback = callback;
        this.posType = posType;
        return this;
    }

    @Override
    public void encryptPin(String pin) {
        // Any PIN except the 16-F value is sent to the device with mPan, so a card must have been
        // read first; the 8790 reply delivers the encrypted PIN through onNotify.
        if (!"FFFFFFFFFFFFFFFF".equals(pin)) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PAN", mPan);
                jsonObject.put("pin", pin);
                smitSdj.exec(8790, jsonObject.toString());
            } catch (Exception e) {
                LogUtils.verbose(TAG, "加密密码指令异常：" + Log.getStackTraceString(e));
                callback.onStatus(0, context.getString(R.string.to_pay_read_card_fail));
            }
        } else {
            // The 16-F value is passed straight to onNotify with no device call; the 8756 handler
            // stores that same value when psw_len is 0.
            mPinValue = pin;
            callback.onNotify(mPinValue);
        }
    }

    @Override
    public String generateMac(String macData) {
        // Cleared first so a value left from an earlier call cannot end the wait below early.
        macResult = null;
        try {
            // The loop sleeps 200 ms up to 51 times, so it waits about 10.2 s at most; if nothing
            // arrives in that time, null is returned while the worker thread may still be running.
            new Thread(() -> calculateMacSync(macData)).start();
            // 最多等待约 10 秒计算结果
            for (int i = 0; i <= 50; i++) {
                Thread.sleep(200);
                if (macResult != null) {
                    break;
                }
            }
            // Null here means either a timeout or a reply without MAC; the caller must handle
            // null.
            return macResult;
        } catch (Exception e) {
            LogUtils.warn(TAG, "计算Mac失败:" + Log.getStackTraceString(e));
            callback.onFailure(context.getString(R.string.generate_mac_error));
            return macResult;
        }
    }

    /**
     * Only a WITH_KEY_BOARD device is asked to take PIN entry (30 s timeout, with mPan), and the
     * 8756 reply carries the result.
     */
    @Override
    public void getPin() {
        if (posType == PosType.WITH_KEY_BOARD) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pan", mPan);
                jsonObject.put("timeout", 30);
                smitSdj.exec(8756, jsonObject.toString());
            } catch (Exception e) {
                LogUtils.verbose(TAG, "加密密码指令异常：" + Log.getStackTraceString(e));
                callback.onStatus(6, context.getString(R.string.to_pay_exception));
            }
        } else {
            // Other POS types get onCardInsert instead and send no device command.
            callback.onCardInsert();
        }
    }

    /**
     * 获取设备序列号
     * */
    @Override
    public void getSn() {
        // The serial number comes back in the 8747 reply and is delivered through onMessage.
        smitSdj.exec(8747, null);
    }

    @Override
    public void init() {
        // Reuses an SDK built by an earlier call, but registers this listener again every time.
        if (smitSdj == null) {
            smitSdj = new SmitSDJ(context, buildInitParams(3));
        }
        smitSdj.setOnSmitSDJListener(this);
    }

    @Override
    public boolean isConnect() {
        // Requires init to have run, since it reads smitSdj directly.
        return smitSdj.isConnected();
    }

    @Override
    public void loadMacKey(String mackey, String mackeyChkValue) {
        LogUtils.error(TAG, "注入MacKey秘钥...");
        try {
            // keyType must be set before exec, because the 8760 reply is routed by this field; the
            // value 19 makes a successful reply go on to clearAids.
            keyType = 19;
            workKey = mackey;
            tmkIndex = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wkey", workKey);
            jsonObject.put("wkey_checksum", mackeyChkValue);
            jsonObject.put("tmk_index", tmkIndex);
            jsonObject.put("key_type", keyType);
            LogUtils.debug(TAG, "Mac秘钥参数: tmk_index=" + tmkIndex + ", key_type=" + keyType);
            smitSdj.exec(8760, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "注入MacKey秘钥异常：" + Log.getStackTraceString(e));
            callback.onWait();
        }
    }

    /**
     * 同步主密钥
     * */
    @Override
    public void loadMainKey(String mMasterKey) {
        // Only the first 16 characters are sent. A shorter key makes substring throw, and the
        // catch handles only JSONException, so that exception reaches the caller.
        String masterKey = mMasterKey.substring(0, 16);
        JSONObject json = new JSONObject();
        try {
            json.put("index", 0);
            json.put("mainKey", masterKey);
            json.put("customer_id", 1);
            smitSdj.exec(8807, json.toString());
        } catch (JSONException e) {
            LogUtils.verbose(TAG, "同步主密钥异常：" + Log.getStackTraceString(e));
            // A JSON failure reports through onCardRead, the same callback used for a failed or
            // unparsable 8807 reply.
            callback.onCardRead();
        }
    }

    /**
     * Sends no device command and only invokes onTimeout.
     */
    @Override
    public void loadMasterKey(String pinKeyChkValue) {
        callback.onTimeout();
    }

    /**
     * Sends no device command and only invokes onCardDetect.
     */
    @Override
    public void loadPinAndMacKey(String momeryKey) {
        callback.onCardDetect();
    }

    @Override
    public void loadPinKey(String pinKey, String pinKeyChkValue) {
        LogUtils.debug(TAG, "注入PinKey秘钥...");
        try {
            // Value 18 makes the 8760 handler answer with onPrepare on success and onDisconnect
            // otherwise.
            keyType = 18;
            workKey = pinKey;
            tmkIndex = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wkey", workKey);
            jsonObject.put("wkey_checksum", pinKeyChkValue);
            jsonObject.put("tmk_index", tmkIndex);
            jsonObject.put("key_type", keyType);
            LogUtils.debug(TAG, "PinKey秘钥参数: tmk_index=" + tmkIndex + ", key_type=" + keyType);
            smitSdj.exec(8760, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "注入PinKey秘钥异常：" + Log.getStackTraceString(e));
            callback.onDisconnect();
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        callback.onSuccess();
    }

    /**
     * Calls stop to balance the start made in connect.
     */
    @Override
    public void onDeviceDisconnect(BluetoothDevice device) {
        callback.onFlowEnd();
        smitSdj.stop();
    }

    @Override
    public void onError(int retCode, String errMsg) {
        // SDK errors are only logged; no callback is invoked.
        LogUtils.debug(TAG, String.format(Locale.getDefault(), "retCode = %1$d, errMsg = %2$s", retCode, errMsg));
    }

    @Override
    public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device) {
    }

    @Override
    public void onResponse(int cmdIdCode, Object response) {
        // Every case casts response to String before parsing; a non-String value or bad JSON
        // throws inside that case's try and goes to its failure path.
        switch (cmdIdCode) {
            case 8803: {
                try {
                    JSONObject output = new JSONObject((String) response);
                    // optString gives an empty status when the key is missing, which falls to the
                    // final else and reports a read failure.
                    String retCode = output.optString("status");
                    if (retCode.equals("00")) {
                        parseCardInfo(output);
                    } else if (retCode.equals("58")) {
                        callback.onCode(1, context.getString(R.string.cannot_reduce_in_rank));
                    } else if (retCode.equals("92")) {
                        callback.onCode(1, context.getString(R.string.operation_time_out));
                    } else if (retCode.equals("99")) {
                        callback.onCode(1, context.getString(R.string.cancel_transaction));
                    } else {
                        callback.onCode(1, context.getString(R.string.to_pay_read_card_fail));
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "读卡异常：" + Log.getStackTraceString(e));
                    callback.onCode(1, context.getString(R.string.to_pay_read_card_fail));
                }
                break;
            }
            case 8756: {
                try {
                    JSONObject output = new JSONObject((String) response);
                    // Unlike the 8803 case, getString throws on a missing status, so that reply
                    // reaches the catch and reports code 6 instead of 1.
                    String retCode = output.getString("status");
                    if (retCode.equals("00")) {
                        // A PIN length of 0 is stored as the 16-F value instead of a pin block,
                        // which lets encryptPin pass it through unchanged.
                        if (output.getInt("psw_len") == 0) {
                            mPinValue = "FFFFFFFFFFFFFFFF";
                        } else {
                            mPinValue = output.getString("pin_block");
                            mPinValue = mPinValue.toUpperCase();
                        }
                        callback.onNotify(mPinValue);
                    } else if (retCode.equals("58")) {

                        callback.onCode(1, context.getString(R.string.cannot_reduce_in_rank));
                    } else if (retCode.equals("92")) {
                        callback.onCode(1, context.getString(R.string.operation_time_out));
                    } else if (retCode.equals("99")) {
                        callback.onCode(1, context.getString(R.string.cancel_transaction));
                    } else {
                        callback.onCode(1, context.getString(R.string.to_pay_read_card_fail));
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "加密密码异常：" + Log.getStackTraceString(e));
                    callback.onCode(6, context.getString(R.string.to_pay_read_card_fail));
                }
                break;
            }
            case 8790: {
                try {
                    JSONObject output = new JSONObject((String) response);
                    String retCode = output.getString("status");
                    if (retCode.equals("00")) {
                        mPinValue = output.getString("en_pin");
                        mPinValue = mPinValue.toUpperCase();
                        callback.onNotify(mPinValue);
                    } else {
                        callback.onStatus(0, context.getString(R.string.to_pay_read_card_fail));
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "获取密码异常：" + Log.getStackTraceString(e));
                    callback.onStatus(0, context.getString(R.string.to_pay_read_card_fail));
                }
                break;
            }
            case 8760: {
                LogUtils.debug(TAG, "注入工作秘钥结果：" + response);
                // A reply that arrives when keyType is neither 18 nor 19 is logged above and
                // otherwise ignored.
                if (keyType == 18) {
                    try {
                        JSONObject output = new JSONObject((String) response);
                        String retCode = output.getString("status");
                        if (retCode.equals("00")) {
                            callback.onPrepare();
                        } else {
                            LogUtils.verbose(TAG, "同步Pin工作秘钥失败" + response);
                            callback.onDisconnect();
                        }
                    } catch (Exception e) {
                        LogUtils.verbose(TAG, "注入Pin工作秘钥结果异常：" + Log.getStackTraceString(e));
                        callback.onDisconnect();
                    }
                } else if (keyType == 19) {
                    try {
                        JSONObject output = new JSONObject((String) response);
                        String retCode = output.getString("status");
                        if (retCode.equals("00")) {
                            // A successful MAC key load continues straight into clearing the AIDs,
                            // so the flow goes on to the 8772 reply.
                            clearAids();
                        } else {
                            LogUtils.verbose(TAG, "同步Mac工作秘钥失败" + response);
                            callback.onWait();
                        }
                    } catch (Exception e) {
                        LogUtils.verbose(TAG, "注入Mac工作秘钥结果异常：" + Log.getStackTraceString(e));
                        callback.onWait();
                    }
                }
                break;
            }
            case 8771: {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String status = json.getString("status");
                    if (status.equals("00")) {
                        if (pubKeyMode == 0) {
                            LogUtils.error(TAG, "清除Public_key成功：" + response);
                            keyIndex = 0;
                            callback.onRelease();
                        } else if (pubKeyMode == 1) {
                            LogUtils.error(TAG, "添加Public_key成功：" + response);
                            // Pre-increment, then compare: with 3 keys, replies move keyIndex from
                            // 0 to 1 (send), to 2 (send), to 3 (not below 3), so it resets to 0
                            // and calls onConnect after exactly 3 adds.
                            if (++keyIndex < EmvCommands.capkKeys.length) {
                                addPubKey();
                            } else {
                                keyIndex = 0;
                                callback.onConnect();
                            }
                        }
                    } else {
                        // A status other than "00" logs, resets the mode to clear and reports
                        // the failure.
                        LogUtils.verbose(TAG, "public_key其他返回：" + status);
                        // Resetting the mode means a late success reply would be handled as a
                        // clear.
                        pubKeyMode = 0;
                        callback.onPrint();
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "Public_key操作异常：" + Log.getStackTraceString(e));
                    callback.onPrint();
                }
                break;
            }
            case 8772: {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String status = json.getString("status");
                    if (status.equals("00")) {
                        if (aidMode == 0) {
                            LogUtils.error(TAG, "清除AID成功" + response);
                            keyIndex = 0;
                            callback.onPause();
                        } else if (aidMode == 1) {
                            LogUtils.error(TAG, "添加AID成功" + response);
                            // Same loop as the public keys, over aidConfigsWithLimits, ending with
                            // onRetry once every entry has been sent.
                            if (++keyIndex < EmvCommands.aidConfigsWithLimits.length) {
                                addAid();
                            } else {
                                keyIndex = 0;
                                callback.onRetry();
                            }
                        }
                    } else {
                        // As with public keys, a status other than "00" resets the mode and
                        // reports the failure.
                        LogUtils.verbose(TAG, "AID其他返回：" + status);
                        aidMode = 0;
                        callback.onBegin();
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "AID操作错误：" + Log.getStackTraceString(e));
                    callback.onBegin();
                }
                break;
            }
            case 8807: {
                try {
                    JSONObject json = new JSONObject((String) response);
                    // onCancel reports success of the 8807 command sent by loadMainKey.
                    if (json.getString("status").equals("00")) {
                        callback.onCancel();
                    } else {
                        LogUtils.verbose(TAG, "更新主密钥失败：" + response);
                        callback.onCardRead();
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "更新主密钥异常：" + Log.getStackTraceString(e));
                    callback.onCardRead();
                }
                break;
            }
            case 16406: {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String status = json.getString("status");
                    if (status.equals("00")) {
                        String batchInfos = json.getString("data").toString();
                        // The "000001" data triggers a write of 000001 to both tags with code
                        // 16405; that reply then reports the stored fields through setBatchInfo.
                        if ("000001".equals(batchInfos)) {
                            batchNo = "000001";
                            serialNo = "000001";
                            /* DEFAULT_BATCHNO */
                            LogUtils.error(TAG, "DEFAULT_BATCHNO");
                            JSONArray params = new JSONArray();
                            JSONObject batch = new JSONObject();
                            batch.put("tag", 0xDF49);// 批次号：DF49
                            batch.put("length", 3);
                            batch.put("value", "000001");
                            params.put(batch);
                            JSONObject serial = new JSONObject();
                            serial.put("tag", 0xDF50); // 流水号：DF50
                            serial.put("length", 3);
                            serial.put("value", "000001");
                            params.put(serial);
                            String serialize = params.toString();
                            smitSdj.exec(16405, serialize);
                        } else {
                            /* NO_DEFAULT_BATCHNO */
                            LogUtils.error(TAG, "NO_DEFAULT_BATCHNO");
                            // Splits the data in half and drops the first 6 characters of each
                            // half; for 24 characters, index is 12, batchNo is characters 6 to 11
                            // and serialNo is 18 to 23. With fewer than 12 characters substring
                            // throws and the catch reports onReadStacktraceFailed.
                            int index = batchInfos.length() / 2;
                            batchNo = batchInfos.substring(6, index);
                            serialNo = batchInfos.substring(index + 6, batchInfos.length());
                            callback.saveBatchNoAndSerial(batchNo, serialNo);
                        }
                    } else {
                        LogUtils.verbose(TAG, "获取批次流水失败：" + status);
                        // A read failure, an exception here and an exception in
                        // readBatchNoAndSerailNo all report through onReadStacktraceFailed.
                        callback.onReadStacktraceFailed();
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "获取批次流水异常：" + Log.getStackTraceString(e));
                    callback.onReadStacktraceFailed();
                }
                break;
            }
            case 16405: {
                try {
                    JSONObject json = new JSONObject((String) response);
                    String status = json.getString("status");
                    if (status.equals("00")) {
                        // Reports the batchNo and serialNo fields, which hold whatever the last
                        // read or write left in them.
                        callback.setBatchInfo(batchNo, serialNo);
                    } else {
                        LogUtils.verbose(TAG, "更新批次流水失败：" + status);
                        callback.onUpdateSystemNoFailed();
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
                    callback.onUpdateSystemNoFailed();
                }
                break;
            }
            case 8747: {
                try {
                    JSONObject json = new JSONObject((String) response);
                    if (json.getString("status").equals("00")) {
                        // Passes the serial number on through onMessage.
                        String sn = json.getString("device_sn");
                        callback.onMessage(sn);
                    } else {
                        callback.onResume();
                    }
                } catch (Exception e) {
                    // An exception reports both onResume, as a failed status does, and
                    // onErrorDetail with the stack trace.
                    callback.onResume();
                    callback.onErrorDetail("获取Sn异常", Log.getStackTraceString(e));
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onScanFinished(List<BluetoothDevice> devices) {
    }

    @Override
    public void readBatchNoAndSerailNo() {
        LogUtils.debug(TAG, "获取批次流水");
        try {
            // Asks for the two tags without lengths or values; the 16406 handler either writes
            // defaults or reports the parsed values through saveBatchNoAndSerial.
            JSONArray params = new JSONArray();
            JSONObject batch = new JSONObject();
            batch.put("tag", 0xDF49);  // 批次号：DF49
            params.put(batch);
            JSONObject serial = new JSONObject();
            serial.put("tag", 0xDF50); // 流水号：DF50
            params.put(serial);
            smitSdj.exec(16406, params.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "获取批次流水异常：" + Log.getStackTraceString(e));
            callback.onReadStacktraceFailed();
        }
    }

    @Override
    public void readCard(String amount) {
        JSONObject inputData = new JSONObject();
        try {
            inputData.put("trade_id", "1000");
            inputData.put("trade_time", getTradeTime());
            // A null or non-numeric amount throws here, is caught below and reported as code 0.
            inputData.put("amount", Double.parseDouble(amount));
            inputData.put("timeout", 30);
            inputData.put("trade_type", 1);
            inputData.put("is_encrypt", 0);
            inputData.put("data_format", 1);
            // The card data comes back in the 8803 reply, which parseCardInfo handles on success.
            smitSdj.exec(8803, inputData.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "读卡指令异常：" + Log.getStackTraceString(e));
            callback.onCode(0, context.getString(R.string.to_pay_exception));
        }
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String serialNo) {
        LogUtils.debug(TAG, "更新流水号");
        try {
            // The batch number goes to DF49 and the serial number, as formatted by padNumber, to
            // DF50.
            this.batchNo = batchNo;
            // A non-numeric serialNo makes parseInt throw before anything is sent, and the catch
            // reports onUpdateSystemNoFailed; batchNo is already stored by then, while serialNo
            // keeps its old value.
            this.serialNo = CardDataUtils.padNumber(Integer.parseInt(serialNo));
            JSONArray params = new JSONArray();
            JSONObject batch = new JSONObject();
            batch.put("tag", 0xDF49); // 批次号：DF49
            batch.put("length", 3);
            batch.put("value", this.batchNo);
            params.put(batch);
            JSONObject serial = new JSONObject();
            serial.put("tag", 0xDF50); // 流水号：DF50
            serial.put("length", 3);
            serial.put("value", this.serialNo);
            params.put(serial);
            smitSdj.exec(16405, params.toString());
        } catch (Exception e) {
            LogUtils.verbose(TAG, "更新流水异常：" + Log.getStackTraceString(e));
            callback.onUpdateSystemNoFailed();
        }
    }
}
