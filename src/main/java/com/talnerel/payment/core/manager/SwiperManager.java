/*
 * Drives a card reader through CDCSwiperController and turns its results and listener events into
 * calls on one DeviceCallback. The shared instance comes from getInstance, gets its context,
 * callback and reader type from configure, and then needs init, which creates the controller with
 * this object as its listener; the commands below use that controller. Commands such as connect,
 * readCard, getPin and getSn start work whose answers arrive later through the listener methods.
 * Key, AID and batch loading read the controller's boolean result at once and report success or
 * failure through different callback methods. State such as keyIndex, lastResult and the card and
 * PIN values assigned from BaseManager carries across these calls.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.emv.EmvCommands;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.common.enums.PosType;
import com.talnerel.payment.data.util.CardDataUtils;

import java.util.List;
import java.util.Map;

public class SwiperManager extends BaseManager implements DeviceController, DCSwiperControllerListener {
    private static String TAG = "o";

    private CDCSwiperController swiper;

    private Context context;

    private DeviceCallback callback;

    private PosType posType;

    /**
     * Holds the boolean from the latest controller add or import call; each caller overwrites it
     * before branching on it.
     */
    private boolean lastResult = false;

    /**
     * Position of the next entry in EmvCommands.aidConfigs or capkKeys, shared by addAid and
     * addPubKey; reset to 0 after a full pass or by clearPubKey, and left on the failing entry
     * after a failure.
     */
    private int keyIndex = 0;

    private String deviceId;

    private String ksn;

    /**
     * True while a getSn call waits for its reply.
     */
    private volatile boolean waitingDeviceInfo = false;

    private String batchNo;

    private String serialNo;

    public static SwiperManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void addAid() {
        // Each success recurses for the next entry, so n configs make n nested calls; after the
        // last one keyIndex returns to 0 and onRetry fires, while any failure stops the chain with
        // onBegin.
        lastResult = swiper.addAid(EmvCommands.aidConfigs[keyIndex]);
        if (lastResult) {
            keyIndex++;
            if (keyIndex >= EmvCommands.aidConfigs.length) {
                keyIndex = 0;
                callback.onRetry();
            } else {
                addAid();
            }
        } else {
            callback.onBegin();
        }
    }

    @Override
    public void addPubKey() {
        // Same recursive walk as addAid over the public keys: a full pass resets keyIndex and
        // calls onConnect, and a failure stops with onPrint.
        lastResult = swiper.addPublicKey(EmvCommands.capkKeys[keyIndex]);
        if (lastResult) {
            keyIndex++;
            if (keyIndex >= EmvCommands.capkKeys.length) {
                keyIndex = 0;
                callback.onConnect();
            } else {
                addPubKey();
            }
        } else {
            callback.onPrint();
        }
    }

    /**
     * Returns this so the call can be chained with init, which must come after it because init
     * passes the stored context to the controller.
     */
    public SwiperManager configure(Context context, DeviceCallback callback, PosType posType) {
        this.context = context;
        this.callback = callback;
        this.posType = posType;
        return this;
    }

    @Override
    public void cancel() {
        swiper.cancleTrans();
    }

    @Override
    public void clearPubKey() {
        lastResult = swiper.clearPublicKey();
        if (lastResult) {
            keyIndex = 0;
            callback.onRelease();
        } else {
            callback.onSkip();
        }
    }

    @Override
    public void connect(DevInfo info) {
        try {
            deviceId = info.getId();
            // The outcome arrives later through onDeviceConnected or onDeviceConnectedFailed; only
            // an exception thrown here reports onFinish directly.
            swiper.connectDevice(deviceId, 20L);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "连接设备异常：" + Log.getStackTraceString(e));
            callback.onFinish();
        }
    }

    @Override
    public void disconnect() {
        // onFlowEnd is reported right after the disconnect request rather than from
        // onDeviceDisconnected, which does nothing.
        swiper.cancleTrans();
        swiper.disconnectDevice();
        callback.onFlowEnd();
    }

    @Override
    public void encryptPin(String pan) {
        // Sixteen F's is the value onReturnPinBlock stores when no PIN came back; it passes
        // through unencrypted, while any other value is encrypted by the reader and uppercased.
        if (!"FFFFFFFFFFFFFFFF".equals(pan)) {
            mPinValue = swiper.encryptPin(pan).toUpperCase();
        } else {
            mPinValue = pan;
        }
        callback.onNotify(mPinValue);
    }

    @Override
    public String generateMac(String macContent) {
        return swiper.calcMac(macContent);
    }

    @Override
    public void getPin() {
        // Only a reader with a keyboard is asked for a PIN block, with 30 passed in, and its reply
        // comes back through onReturnPinBlock.
        if (posType == PosType.WITH_KEY_BOARD) {
            swiper.getPinBlock(30);
        } else {
            callback.onCardInsert();
        }
    }

    @Override
    public void getSn() {
        // Set before the request so onError can tell a failed device-info read from other errors.
        waitingDeviceInfo = true;
        swiper.getDeviceInfo();
    }

    @Override
    public void init() {
        swiper = new CDCSwiperController(context, this);
    }

    @Override
    public boolean isConnect() {
        return swiper.isConnected();
    }

    @Override
    public void loadMacKey(String key, String checkValue) {

    }

    @Override
    public void loadMainKey(String key) {
        // Inserts sixteen zeros after the first 16 characters, so a 24-character key becomes 40; a
        // key shorter than 24 characters throws StringIndexOutOfBoundsException.
        String masterKey = key.substring(0, 16) + "0000000000000000" + key.substring(16, 24);
        lastResult = swiper.importMainKey(masterKey);
        if (lastResult) {
            callback.onCancel();
        } else {
            callback.onCardRead();
        }
    }

    @Override
    public void loadMasterKey(String key) {
        callback.onTimeout();
    }

    @Override
    public void loadPinAndMacKey(String key) {
        // Splits a 48-character input into two 24-character keys at offset 24, each widened to 40
        // characters the same way as in loadMainKey.
        String pinKey = key.substring(0, 16) + "0000000000000000" + key.substring(16, 24);
        String macKey = key.substring(24, 40) + "0000000000000000" + key.substring(40, 48);
        lastResult = swiper.importWorkingKey(pinKey, macKey, null);
        if (lastResult) {
            callback.onLoad();
        } else {
            callback.onPinEntry();
        }
    }

    @Override
    public void loadPinKey(String key, String checkValue) {
    }

    @Override
    public void onDetectedCard() {
        // Ignore
    }

    @Override
    public void onDeviceConnected() {
        callback.onSuccess();
    }

    @Override
    public void onDeviceConnectedFailed() {
        callback.onFinish();
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onDeviceListRefresh(List<DcBleDevice> devices) {
        // Ignore
    }

    @Override
    public void onDeviceScanStopped() {
        // Ignore
    }

    @Override
    public void onDeviceScanning() {
        // Ignore
    }

    @Override
    public void onError(int errorCode) {
        LogUtils.verbose(TAG, "发送错误：" + errorCode);
        // An error while getSn is pending is reported through onResume; any other error is only
        // logged.
        if (waitingDeviceInfo) {
            waitingDeviceInfo = false;
            callback.onResume();
        }
    }

    @Override
    public void onNeedInsertICCard() {
        // The first argument to onCode is 0 here, 1 for a timeout and 2 for a cancel key press.
        callback.onCode(0, context.getString(R.string.please_insert_iccard));
    }

    @Override
    public void onPressCancleKey() {
        callback.onCode(2, context.getString(R.string.cancel_transaction));
    }

    @Override
    public void onReturnCardInfo(Map<String, String> info) {
        // Flag "01" is contact IC, "02" contactless and "00" magnetic stripe. A magnetic stripe
        // read clears the expiry, sequence number and chip data.
        String flag = info.get("ICCARDFLAG");
        mTrack2Data = info.get("TRACK2");

        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {
                case "01":
                case "02":
                    mCardType = "01".equals(flag) ? CardType.IC_CARD : CardType.NFC_CARD;
                    mCardSeqNo = info.get("CRDSQN");
                    String track2 = CardDataUtils.formatTrack2(mTrack2Data);
                    // Expiry is the four characters after the first '=' in the formatted track 2,
                    // so "...=2512..." gives "2512".
                    int indexOf = track2.indexOf("=");
                    mExpDate = track2.substring(indexOf + 1, indexOf + 5);
                    mField55Data = info.get("ICDATA");
                    break;
                case "00":
                    mCardType = CardType.MC_CARD;
                    mExpDate = null;
                    mCardSeqNo = null;
                    mField55Data = null;
                    break;
                // An unknown flag, like an empty one, leaves card type and chip fields as the
                // previous card set them.
                default:
                    break;
            }
        }

        mTrack2Data = CardDataUtils.formatTrack2(mTrack2Data);
        // The PAN is everything before the first '='; track 2 without '=' makes substring throw.
        mPan = mTrack2Data.substring(0, mTrack2Data.indexOf("="));
        callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
        waitingDeviceInfo = false;
        ksn = deviceInfo.get("KSN");
        // A missing or empty KSN is reported through onResume, the same path onError uses for a
        // failed getSn.
        if (ksn == null || "".equals(ksn)) {
            callback.onResume();
        } else {
            callback.onMessage(ksn);
        }
    }

    @Override
    public void onReturnPinBlock(String pinValue) {
        if (TextUtils.isEmpty(pinValue)) {
            mPinValue = "FFFFFFFFFFFFFFFF";
        } else {
            mPinValue = pinValue;
        }
        callback.onNotify(mPinValue);
    }

    @Override
    public void onTimeout() {
        callback.onCode(1, context.getString(R.string.operation_time_out));
    }

    @Override
    public void onWaitingForCardSwipe() {
        // Ignore
    }

    @Override
    public void onWaitingForDevice() {
        // Ignore
    }

    @Override
    public void readBatchNoAndSerailNo() {
        String batchAndSerial = swiper.getBatchAndSer();

        // An all-F or all-zero value counts as unset: "000001" is written for both parts and read
        // back before splitting.
        if ("FFFFFFFFFFFF".equals(batchAndSerial) || "000000000000".equals(batchAndSerial)) {
            lastResult = swiper.importBatchAndSer("000001", "000001");
            if (lastResult) {
                batchAndSerial = swiper.getBatchAndSer();
            } else {
                callback.onReadStacktraceFailed();
                return;
            }
        }
        // The first six characters are the batch and the rest the serial, so "000123000045" gives
        // "000123" and "000045".
        batchNo = batchAndSerial.substring(0, 6);
        serialNo = batchAndSerial.substring(6, batchAndSerial.length());
        callback.saveBatchNoAndSerial(batchNo, serialNo);
    }

    @Override
    public void readCard(String amount) {
        // The result comes back through onReturnCardInfo, or through onNeedInsertICCard,
        // onPressCancleKey or onTimeout.
        swiper.setSwiperParameters(1, new Integer(2));
        swiper.startSwiper(amount, 30L);
    }

    @Override
    public void writeBatchNoAndSerailNo(String batch, String serial) {
        try {
            // The serial is advanced before it is stored, so "000041" becomes 42 before
            // formatting; a non-numeric serial throws NumberFormatException and ends in
            // onUpdateSystemNoFailed.
            serialNo = CardDataUtils.formatSerialNo((Integer.parseInt(serial) + 1));
            lastResult = swiper.importBatchAndSer(batch, serialNo);
            if (lastResult){
                callback.setBatchInfo(batch, serialNo);
            } else {
                callback.onUpdateSystemNoFailed();
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            callback.onUpdateSystemNoFailed();
        }
    }

    /**
     * The JVM creates the instance once, when getInstance first touches this holder class.
     */
    private static class InstanceHolder {
        private static final SwiperManager instance = new SwiperManager();
    }
}
