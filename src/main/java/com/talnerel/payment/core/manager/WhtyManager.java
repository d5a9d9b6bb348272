/*
 * Drives a card reader through the DeviceApi library. Most calls block, and their boolean or
 * string result is turned at once into a DeviceCallback presenter call; connect and disconnect
 * instead report through the IDeviceDelegate methods this class registers in init. setup must
 * supply the context, presenter and PosType, and init must then create the DeviceApi, before any
 * other call. Key loading runs as a chain: loadPinAndMacKey writes the working keys and on success
 * clears the AIDs, which resets keyIndex so addAid can walk EmvCommands.aidConfigs, and
 * clearPubKey resets the same index before addPubKey walks EmvCommands.capkKeys. readCard stores
 * the card data, including any PIN block, in the inherited fields, and getPin later hands that PIN
 * back.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.emv.EmvCommands;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.common.enums.PosType;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * whty设备操作管理器
 *
 */
public class WhtyManager extends BaseManager implements DeviceController, IDeviceDelegate {

    private static final String TAG = "y";
    private DeviceApi deviceApi;
    private Context context;
    private DeviceCallback presenter;
    /**
     * Result of the last DeviceApi call, overwritten by each method that uses it.
     */
    private boolean success;
    /**
     * macKey and pinKey are cut from the input of loadPinAndMacKey.
     */
    private String macKey;
    private String pinKey;
    private String batchNo;
    private String serialNo;
    /**
     * Chooses the getPin path: WITH_KEY_BOARD returns the PIN captured during the card read.
     */
    private PosType posType;
    /**
     * Shared by addAid and addPubKey; clearAids and clearPubKey reset it, so each chain must start
     * with its clear call.
     */
    private int keyIndex = 0;

    /**
     * Holder-class initialisation creates the single instance on first use, and setup then fills
     * in its state.
     */
    public static WhtyManager getInstance() {
        return WhtyManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final WhtyManager INSTANCE = new WhtyManager();

    }

    /**
     * Replaces the context, presenter and pos type on every call and returns this for chaining.
     */
    public WhtyManager setup(Context context, DeviceCallback presenter, PosType posType) {
        this.context = context;
        this.presenter = presenter;
        this.posType = posType;
        return this;
    }

    @Override
    public void disconnect() {
        // Runs on the shared executor so the blocking disconnect stays off the caller's thread;
        // the outcome reaches the presenter through onDisconnectedDevice.
        ThreadManager.getInstance().getExecutor().submit(() -> disconnectDevice());
    }

    private Boolean disconnectDevice() throws Exception {
        return deviceApi.disconnectDevice();
    }

    @Override
    public boolean isConnect() {
        return deviceApi.isConnected();
    }

    @Override
    public void getPin() {
        // A keyboard reader already captured the PIN during readCard, so mPinValue is passed
        // straight on; other readers get onCardInsert instead.
        if (posType == PosType.WITH_KEY_BOARD) {
            presenter.onNotify(mPinValue);
        } else {
            presenter.onCardInsert();
        }
    }

    @Override
    public void encryptPin(String input) {
        // The all-F placeholder is passed through unencrypted; any other input is encrypted by the
        // device and upper-cased.
        if (!"FFFFFFFFFFFFFFFF".equals(input)) {
            mPinValue = deviceApi.getEncPinblock(input);
            mPinValue = mPinValue.toUpperCase();
        } else {
            mPinValue = input;
        }
        presenter.onNotify(mPinValue);
    }

    @Override
    public void addAid() {
        // Each successful update recurses for the next config, so the whole list loads in one
        // synchronous call chain; a failure stops at onBegin with keyIndex left on the failing
        // entry.
        success = deviceApi.updateAID(EmvCommands.aidConfigs[keyIndex]);
        if (success) {
            if (++keyIndex >= EmvCommands.aidConfigs.length) {
                presenter.onRetry();
            } else {
                addAid();
            }
        } else {
            presenter.onBegin();
        }
    }

    public void clearAids() {
        success = deviceApi.clearAID();
        if (success) {
            keyIndex = 0;
            presenter.onPause();
        } else {
            presenter.onInit();
        }
    }

    @Override
    public void addPubKey() {
        // Sends each capkKeys entry through updateAID and chains like addAid; reaching the end
        // reports onConnect without resetting keyIndex, so clearPubKey must run before the next
        // load.
        success = deviceApi.updateAID(EmvCommands.capkKeys[keyIndex]);
        if (success) {
            if (++keyIndex >= EmvCommands.capkKeys.length) {
                presenter.onConnect();
            } else {
                addPubKey();
            }
        } else {
            presenter.onPrint();
        }
    }

    @Override
    public void clearPubKey() {
        success = deviceApi.clearRID();
        if (success) {
            keyIndex = 0;
            presenter.onRelease();
        } else {
            presenter.onSkip();
        }
    }

    @Override
    public String generateMac(String contentToMac) {
        // Computes the MAC with master key index 0 over the data from CryptoUtils.prepareMacData;
        // a null or empty result is returned as it is, and any other result is upper-cased.
        String mac = deviceApi.getMacWithMKIndex(0, CryptoUtils.prepareMacData(contentToMac));
        mac = TextUtils.isEmpty(mac) ? mac : mac.toUpperCase();
        return mac;
    }

    @Override
    public void loadMainKey(String mainKey) {
        byte[] keyBytes = CryptoUtils.hexToBytes(mainKey);
        // Blocks until the device answers; success reports onCancel and failure onCardRead, the
        // same mapping NewlandManager uses.
        success = deviceApi.updateMainKey(keyBytes);
        if (success) {
            presenter.onCancel();
        } else {
            presenter.onCardRead();
        }
    }

    @Override
    public void loadMasterKey(String masterKey) {
        presenter.onTimeout();
    }

    @Override
    public void loadPinAndMacKey(String pinAndMacKey) {
        // Takes the first 24 characters as pinKey and the next 24 as macKey, so the input needs at
        // least 48 characters or substring throws; for a 48-character input, characters 0 to 23
        // form the PIN key and 24 to 47 the MAC key.
        pinKey = pinAndMacKey.substring(0, 16) + pinAndMacKey.substring(16, 24);
        macKey = pinAndMacKey.substring(24, 40) + pinAndMacKey.substring(40, 48);
        // 写入工作密钥
        boolean[] results = deviceApi.updateWorkingKey(null, pinKey, macKey);
        // Only the second and third flags are checked; when both are true the AIDs are cleared to
        // start the download chain, otherwise onPinEntry is reported.
        if (results[1] && results[2]) {
            clearAids();
        } else {
            presenter.onPinEntry();
        }
    }

    @Override
    public void loadMacKey(String message, String message2) {

    }

    @Override
    public void loadPinKey(String message, String message2) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void readCard(String amount) {
        try {

            // The yyyyMMddHHmmss pattern gives 14 digits, and substring(2) below drops the first
            // two, leaving yyMMddHHmmss.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            String date = CardDataUtils.formatAmount(amount);
            // Blocks until the reader finishes, and the errorCode in the returned map decides the
            // branch below.
            Map hashMap = deviceApi.readCard(date, time.substring(2), (byte) 0, (byte) 100, (byte) 7);
            LogUtils.debug(TAG, "刷卡结果：" + hashMap.get("errorCode"));
            // 9000 leads to handleCardResult; 8005 is reported as cancelled with code 1, 8004 as
            // timed out with code 2, and any other value as a read failure with code 3.
            if (hashMap != null && "9000".equals(hashMap.get("errorCode"))) {
                handleCardResult(hashMap);
            } else {
                if (hashMap != null && "8005".equals(hashMap.get("errorCode"))) {
                    presenter.onCode(1, context.getString(R.string.cancel_transaction));
                } else if (hashMap != null && "8004".equals(hashMap.get("errorCode"))) {
                    presenter.onCode(2, context.getString(R.string.operation_time_out));
                } else {
                    presenter.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                }
            }
        } catch (Exception e) {
            // Any exception lands here and is reported as code 0, including a null map reaching
            // the log line above or a missing cardType in handleCardResult.
            LogUtils.verbose(TAG, "读卡异常：" + Log.getStackTraceString(e));
            presenter.onCode(0, context.getString(R.string.to_pay_read_card_fail));
        }
    }

    private void handleCardResult(Map<String, String> map) {
        String cardSeqNum;
        // cardType 01 and 02 are chip reads and 00 is a stripe read; any other value reports code
        // 4 and skips onCardInfo.
        switch (map.get("cardType")) {
            case "01": // 接触式
            case "02": // 非接触式
                mCardType = "01".equals(map.get("cardType")) ? CardType.IC_CARD : CardType.NFC_CARD;
                mTrack2Data = CardDataUtils.formatTrack2(map.get("encTrack2Ex")); // 2级磁道数据
                mExpDate = map.get("expiryDate");
                // Only the first four characters of expiryDate are kept; a shorter value makes
                // substring throw.
                mExpDate = mExpDate.substring(0, 4);
                cardSeqNum = map.get("cardSeqNum");
                mCardSeqNo = cardSeqNum;
                mPan = map.get("cardNumber");
                mField55Data = map.get("icData"); // 55域数据
                // When the map has a pin key, an empty value becomes the all-F placeholder and any
                // other value is upper-cased for getPin; without the key, mPinValue keeps its
                // previous value.
                if (map.containsKey("pin")) {
                    mPinValue = map.get("pin");
                    if (TextUtils.isEmpty(mPinValue)) {
                        mPinValue = "FFFFFFFFFFFFFFFF";
                    } else {
                        mPinValue = mPinValue.toUpperCase();
                    }
                }
                break;
            // A stripe read sets no expiry date, sequence number or field 55 data, so these are
            // cleared.
            case "00": // 磁条
                mCardType = CardType.MC_CARD;
                mExpDate = null;
                mCardSeqNo = null;
                mField55Data = null;
                mTrack2Data = CardDataUtils.formatTrack2(map.get("encTrack2Ex"));
                mPan = map.get("cardNumber");
                if (map.containsKey("pin")) {
                    mPinValue = map.get("pin");
                    if (TextUtils.isEmpty(mPinValue)) {
                        mPinValue = "FFFFFFFFFFFFFFFF";
                    } else {
                        mPinValue = mPinValue.toUpperCase();
                    }
                }
                break;
            default:
                LogUtils.debug(TAG, "刷卡结果2222");
                presenter.onCode(4, context.getString(R.string.to_pay_read_card_fail));
                return;
        }
        presenter.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
    }

    @Override
    public void readBatchNoAndSerailNo() {
        success = false;
        String batchNoAndSerialNo = deviceApi.getBatchAndFlow();
        // An all-F value in either case marks unset counters, which are set to 000001000001 and
        // read again.
        if ("FFFFFFFFFFFF".equals(batchNoAndSerialNo) || "FFFFFFFFFFFF".toLowerCase().equals(batchNoAndSerialNo)) {
            success = deviceApi.updateBatchAndFlow("000001000001");
            if (success) {
                batchNoAndSerialNo = deviceApi.getBatchAndFlow();
            } else {
                presenter.onReadStacktraceFailed();
                return;
            }
        }
        // The first six characters are the batch and the rest the serial; for example,
        // 000003000120 gives batch 000003 and serial 000120.
        batchNo = batchNoAndSerialNo.substring(0, 6);
        serialNo = batchNoAndSerialNo.substring(6, batchNoAndSerialNo.length());
        presenter.saveBatchNoAndSerial(batchNo, serialNo);
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String serialNo) {
        try {
            // The serial is advanced before it is written, so 41 becomes 42 before padSerialNo
            // pads it; batch and serial are stored as one concatenated string, and a parse or
            // device exception reports onUpdateSystemNoFailed.
            serialNo = CardDataUtils.padSerialNo(Integer.parseInt(serialNo) + 1);
            this.serialNo = serialNo;
            success = deviceApi.updateBatchAndFlow(batchNo + serialNo);
            if (success) {
                presenter.setBatchInfo(batchNo, serialNo);
            } else {
                presenter.onUpdateSystemNoFailed();
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "更新流水号异常：" + Log.getStackTraceString(e));
            presenter.onUpdateSystemNoFailed();
        }
    }

    @Override
    public void getSn() {
        try {
            // On failure, the presenter gets onResume and then onErrorDetail with the stack trace.
            String sn = deviceApi.getDeviceSN();
            presenter.onMessage(sn);
        } catch (Exception e) {
            presenter.onResume();
            presenter.onErrorDetail("获取Sn异常：", Log.getStackTraceString(e));
        }
    }

    @Override
    public void init() {
        deviceApi = new DeviceApi(context);
        // Registering this object as the delegate is what routes connect and disconnect results to
        // onConnectedDevice and onDisconnectedDevice.
        deviceApi.setDelegate(this);
    }

    @Override
    public void connect(DevInfo data) {
        // A new thread with its own Looper runs the blocking init and connect; only exceptions are
        // reported here, including a null DevInfo, while the connection result arrives through
        // onConnectedDevice.
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    deviceApi.initDevice("BlueToothDevice");
                    deviceApi.connectDevice(data.getId());
                } catch (Exception e) {
                    presenter.onFinish();
                    presenter.onErrorDetail("连接设备异常", Log.getStackTraceString(e));
                }
            }
        }.start();
    }

    @Override
    public void onUpdateWorkingKey(boolean[] results) {

    }

    @Override
    public void onUpdateMainKey(boolean result) {

    }

    @Override
    public void onConnectedDevice(boolean result) {
        // true reports onSuccess and false onFinish, the same method an exception in connect uses
        // for failure.
        if (result) {
            presenter.onSuccess();
        } else {
            presenter.onFinish();
        }
    }

    @Override
    public void onDisconnectedDevice(boolean result) {
        // Only a successful disconnect ends the flow; false is ignored.
        if (result) {
            presenter.onFlowEnd();
        }
    }

    @Override
    public void onReadCardData(HashMap hashMap) {

    }

    @Override
    public void onReadCard(HashMap hashMap) {

    }

    @Override
    public void onWaitingcard() {

    }

    @Override
    public void onGetMacWithMKIndex(byte[] bytes) {

    }

    @Override
    public void onDownGradeTransaction(HashMap hashMap) {

    }

}
