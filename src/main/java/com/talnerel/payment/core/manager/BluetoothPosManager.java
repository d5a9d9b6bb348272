/*
 * Drives a Bluetooth card reader through BluetoothCommmanager and turns its asynchronous callbacks
 * into DeviceCallback events for the payment flow. One shared instance is obtained with
 * getInstance and given its context, callback and PosType through attach. After that, init binds
 * the commander to this object as its state listener, so attach must come first. Requests such as
 * connect, readCard, key loading and batch/serial updates go out to the commander. Results come
 * back through the listener methods, which store card, PIN, MAC and batch data in fields before
 * forwarding them. PosType decides whether card data is released right after the read or only
 * after the PIN arrives.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.common.enums.PosType;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;

import java.util.ArrayList;
import java.util.Map;

public class BluetoothPosManager extends BaseManager implements DeviceController,
        BlueStateListenerCallback {
    private static final String logTag = "s";
    private Context context;
    private DeviceCallback callback;
    private BluetoothCommmanager commander = null;
    private String macResult;
    private PosType posType;
    private String serialNo;
    private String batchNo;
    private String macKey;
    private String pinKey;

    /**
     * Holder-class singleton: class initialization creates INSTANCE once, on the first getInstance
     * call, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final BluetoothPosManager INSTANCE = new BluetoothPosManager();
    }

    public static BluetoothPosManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    @Override
    public void init() {
        // Uses the context set by attach, so calling init before attach passes a null context to
        // the commander.
        commander = BluetoothCommmanager.getInstance(this, context);
    }

    @Override
    public void readCard(String mAmount) {
        try {
            // Blocks the calling thread for one second before the read is started.
            Thread.sleep(1000);
            String _amount = CardDataUtils.formatAmount(mAmount);

            LogUtils.debug(logTag, "_amount = " + _amount);

            // A non-numeric formatted amount makes Long.valueOf throw. That lands in the catch
            // below and is reported as a read failure rather than propagating.
            commander.readCard(30, Long.valueOf(_amount));

        } catch (Exception e) {
            LogUtils.verbose(logTag, "读取卡信息异常2：" + Log.getStackTraceString(e));
            callback.onCode(0, context.getString(R.string.to_pay_read_card_fail));
        }
    }

    /**
     * Card fields are set only when their key is present. Expiry date, card sequence number and
     * field 55 start empty for each read; a missing PAN or track 2 leaves the earlier value.
     */
    @Override
    public void onReadCardData(Map map) {
        try {
            if (map == null || map.isEmpty()) {
                LogUtils.verbose(logTag, "读取卡信息：返回读卡信息为空");
                callback.onCode(0, context.getString(R.string.read_card_err_pls_try_again));
                return;
            }
            mExpDate = null;
            mCardSeqNo = null;
            mField55Data = null;

            if (map.containsKey("PAN")) {
                mPan = (String) map.get("PAN");
            }

            // Defaults to empty, so an absent entry mode matches no case below and mCardType keeps
            // whatever value it had before.
            String mCardEntryMode = "";
            if (map.containsKey("SzEntryMode")) {
                mCardEntryMode = (String) map.get("SzEntryMode");
            }

            if (map.containsKey("Track2")) {
                mTrack2Data = (String) map.get("Track2");
            }

            if (map.containsKey("PanSeqNo")) {
                mCardSeqNo = (String) map.get("PanSeqNo");
            }
            if (map.containsKey("Track55")) {
                mField55Data = (String) map.get("Track55");
            }

            if (map.containsKey("ExpireDate")) {
                mExpDate = (String) map.get("ExpireDate");
            }

            // An absent Downgrad key leaves this empty, which falls to the default branch and
            // reports the unknown-error text followed by a colon and an empty suffix.
            String mDowngrad = "";
            if (map.containsKey("Downgrad")) {
                mDowngrad = (String) map.get("Downgrad");
            }

            switch (mDowngrad) {
                case "0":
                    switch (mCardEntryMode) {
                        case "0700":
                            mCardType = CardType.NFC_CARD;
                            break;
                        case "0200":
                            mCardType = CardType.MC_CARD;
                            break;
                        case "0500":
                            mCardType = CardType.IC_CARD;
                            break;
                    }

                    mTrack2Data = CardDataUtils.formatTrack2(mTrack2Data);
                    // Without a keypad the card data is sent now. With a keypad it is held until
                    // swipPinSucess delivers the PIN, and the two are sent together there.
                    if (posType == PosType.WITHOUT_KEY_BOARD) {
                        callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data,
                                mTrack2Data);
                    }
                    break;

                case "1":
                    LogUtils.verbose(logTag, "降级");
                    callback.onCode(0, context.getString(R.string.cannot_reduce_in_rank));
                    break;

                default:
                    LogUtils.verbose(logTag, "未知错误:" + mDowngrad);
                    callback.onCode(0, (context.getString(R.string.unknown_error) + ":" +
                            mDowngrad));
                    break;
            }

        } catch (Exception e) {
            LogUtils.verbose(logTag, "读取卡信息异常2：" + Log.getStackTraceString(e));
            callback.onCode(0, context.getString(R.string.read_card_err_pls_try_again));
        }
    }

    @Override
    public void swipCardSucess(String s) {

    }

    @Override
    public void swipPinSucess(String s) {
        // Stored upper-cased so getPin can hand the same value back later for the keypad model.
        mPinValue = s.toUpperCase();
        if (posType == PosType.WITH_KEY_BOARD) {
            callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
        } else {
            callback.onNotify(mPinValue);
        }
    }

    @Override
    public void onTimeout() {
        callback.onCode(0, context.getString(R.string.time_out));
    }

    @Override
    public void onWaitingForCardSwipe() {

    }

    @Override
    public void onDetectIC() {

    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> arrayList) {

    }

    @Override
    public void onScanTimeout() {

    }

    @Override
    public void addAid() {

    }

    @Override
    public void addPubKey() {

    }

    @Override
    public void clearPubKey() {

    }

    @Override
    public void onError(int errorCode, String errMsg) {
        LogUtils.debug(logTag, "失败回调：retCode = " + errorCode + ", errMsg = " + errMsg);
        callback.onCode(errorCode, errMsg);
    }

    @Override
    public void onLoadMasterKeySucc(Boolean aBoolean) {
        if (aBoolean) {
            callback.onCancel();
        } else {
            callback.onCardRead();
        }
    }

    @Override
    public void onLoadWorkKeySucc(Boolean aBoolean) {
        if (aBoolean) {
            callback.onLoad();
        } else {
            callback.onPinEntry();
        }
    }

    @Override
    public void getGetSucess(boolean b, String batchNum, String serialNo) {
        if (b) {
            LogUtils.debug(logTag, String.format("批次号：%s, 流水号：%s", batchNum, serialNo));
            // Batch and serial are kept locally as well as passed to the callback. On failure
            // neither field changes.
            this.serialNo = serialNo;
            this.batchNo = batchNum;

            callback.saveBatchNoAndSerial(batchNum, serialNo);
        } else {
            LogUtils.warn(logTag, "读取批次流水号");
            callback.onReadStacktraceFailed();
        }
    }

    @Override
    public void getMacSucess(String s) {
        // An empty MAC reports failure here and leaves macResult null. generateMac then polls
        // until its limit and reports the failure a second time.
        if (TextUtils.isEmpty(s)) {
            callback.onFailure(context.getString(R.string.generate_mac_error));
        } else {
            macResult = s.toUpperCase();
        }
    }

    @Override
    public void loadMasterKey(String s) {
        callback.onTimeout();
    }

    @Override
    public void loadPinAndMacKey(String s) {
        // Expects at least 48 characters: for a 48-character input, characters 0–23 become the PIN
        // key and 24–47 the MAC key. A shorter string throws StringIndexOutOfBoundsException
        // before anything reaches the device.
        pinKey = s.substring(0, 24);
        macKey = s.substring(24, 48);
        commander.loadMacKey(pinKey, macKey);
    }

    @Override
    public void loadMainKey(String strKey) {
        // The hex key string is converted to raw bytes by CryptoUtils before it is handed to the
        // device.
        byte[] key = CryptoUtils.toBytes(strKey);
        commander.loadMainKey(key);
    }

    @Override
    public void onSetSucc(final Boolean isSuccess) {

    }

    @Override
    public void onCallBackQC_Codes() {

    }

    @Override
    public void onBluetoothConected() {
        callback.onSuccess();
    }

    @Override
    public void onBluetoothConectedFail() {
        callback.onFinish();
    }

    @Override
    public void onBluetoothDisconnected() {
        // Commander resources are released before the callback is told that the flow has ended.
        commander.closeResource();
        callback.onFlowEnd();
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
    public void onDeviceInfo(Map<String, String> map) {
        // A null, empty or SN-less map goes to onResume. Otherwise only the SN value is forwarded
        // to onMessage.
        if (map == null || map.isEmpty() || !map.containsKey("SN")) {
            callback.onResume();
        } else {
            callback.onMessage(map.get("SN"));
        }
    }

    /**
     * Must run before init, because init reads the context stored here. It returns this so it can
     * be chained, as in getInstance().attach(ctx, cb, type).
     */
    public BluetoothPosManager attach(Context context, DeviceCallback callback, PosType posType) {
        this.context = context;
        this.callback = callback;
        this.posType = posType;
        return this;
    }

    @Override
    public void readBatchNoAndSerailNo() {
        commander.readBatchNoAndSerailNo();
    }

    @Override
    public void writeBatchNoAndSerailNo(String system, String serial) {
        try {
            LogUtils.debug(logTag, "更新批次流水号");

            // Here system is the batch number and serial the previous serial number. The serial is
            // parsed and incremented, so "000123" becomes 123 and then 124 before formatSerialNo.
            // A non-numeric serial throws and reaches onUpdateSystemNoFailed. setBatchInfo fires
            // right after the write, without waiting for a device result.
            int tempSystem = Integer.parseInt(serial);
            tempSystem++;
            this.serialNo = CardDataUtils.formatSerialNo(tempSystem);

            commander.writeBatchNo(system, this.serialNo);
            callback.setBatchInfo(system, this.serialNo);
        } catch (Exception e) {
            LogUtils.warn(logTag, "更新流水号异常：" + Log.getStackTraceString(e));
            callback.onUpdateSystemNoFailed();
        }
    }


    @Override
    public boolean isConnect() {
        return commander.isBTConnected();
    }

    @Override
    public void getPin() {
        // For the keypad model the PIN already captured by swipPinSucess is returned. Otherwise
        // the flow is moved on with onCardInsert.
        if (posType == PosType.WITH_KEY_BOARD) {
            callback.onNotify(mPinValue);
        } else {
            callback.onCardInsert();
        }
    }

    @Override
    public String generateMac(String macXORSource) {
        // Clears the last result, so a MAC left over from an earlier call cannot satisfy the poll
        // below.
        macResult = null;
        try {
            commander.generateMac(macXORSource);
            // the result arrives in getMacSucess; poll for it
            int n = 0;
            // The post-increment test lets n take the values 0 to 50, giving 51 sleeps of 200 ms,
            // about 10.2 seconds at most. The loop leaves early once getMacSucess has set
            // macResult.
            while (n++ <= 50) {
                Thread.sleep(200);
                if (!TextUtils.isEmpty(macResult)) {
                    break;
                }
            }

            // A timeout throws into the catch, which reports onFailure and returns null, so
            // callers must handle a null MAC.
            if (TextUtils.isEmpty(macResult)) {
                throw new Exception(context.getString(R.string.generate_mac_error));
            }

            return macResult.toUpperCase();
        } catch (Exception e) {
            LogUtils.warn(logTag, "计算Mac失败:" + Log.getStackTraceString(e));
            callback.onFailure(context.getString(R.string.generate_mac_error));
            return null;
        }
    }

    @Override
    public void getSn() {
        commander.getSN();
    }

    @Override
    public void cancel() {
        commander.cancel();
    }

    @Override
    public void connect(DevInfo devInfo) {
        // Connects on a new thread so the caller is not blocked. Exceptions from the commander's
        // connect are reported through onErrorDetail from that thread.
        new Thread() {

            @Override
            public void run() {
                try {
                    commander.connect(devInfo.getId());
                } catch (Exception e) {
                    callback.onErrorDetail("连接设备异常", Log.getStackTraceString(e));
                }
            }
        }.start();
    }

    @Override
    public void disconnect() {
        commander.disconnect();
    }

    @Override
    public void encryptPin(String pinValueKey) {
        // A key equal to sixteen F characters is passed straight back through onNotify with no
        // device call. Any other value goes to the static BluetoothCommmanager.encryptPin.
        if ("FFFFFFFFFFFFFFFF".equals(pinValueKey)) {
            callback.onNotify(pinValueKey);
        } else {
            BluetoothCommmanager.encryptPin(pinValueKey);
        }
    }

    @Override
    public void loadPinKey(String s, String pinKeyId) {

    }

    @Override
    public void loadMacKey(String macValue, String macKeyId) {

    }
}
