/*
 * Adapts a swipe terminal reached through IPOSSwipe to DeviceController and forwards its
 * POSSwipeListener events to a DeviceCallback. A lazily created shared instance keeps the context
 * from the first getInstance call. setCallback must be called before init registers this object as
 * listener, because events and several commands call the callback. Key import, MAC calculation and
 * batch reads and writes are synchronous calls that return their result directly. Card data, PIN
 * blocks and connection changes arrive through the listener methods.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;

import com.mobile.pos.lib.inter.IPOSSwipe;
import com.mobile.pos.lib.inter.POSSwipe;
import com.mobile.pos.lib.inter.POSSwipeListener;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.newland.NewlandUtils;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.data.util.CardDataUtils;

import java.util.Map;

public class SwipePosManager extends BaseManager implements DeviceController, POSSwipeListener {
    public String tag = SwipePosManager.class.getSimpleName();
    private IPOSSwipe swipe = null;
    private DeviceCallback callback;
    private String serialNo;
    private String batchNo;
    private Context context;
    private static SwipePosManager instance;
    private String macKeyLow;
    private String macKeyHigh;
    private String pinKeyLow;
    private String pinKeyHigh;
    public SwipePosManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: the context argument is used only on the first call. Later calls
     * return the same instance and ignore their argument.
     */
    public static SwipePosManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SwipePosManager.class) {
                if (instance == null) {
                    instance = new SwipePosManager(context);
                }
            }
        }
        return instance;
    }

    public SwipePosManager setCallback(DeviceCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void init() {
        // From here on, listener events call the callback, so setCallback should already have been
        // called.
        swipe = POSSwipe.getInstance(context);
        swipe.setSwipeListener(this);
    }

    @Override
    public void readCard(String mAmount) {
        swipe.startSwipe(2, mAmount, 30);
    }

    @Override
    public boolean isConnect() {
        return swipe.isConnected();
    }

    @Override
    public void getPin() {
        swipe.getPinBlock(30);
    }

    @Override
    public String generateMac(String macData) {

        // Runs synchronously: the device's MAC is reformatted by NewlandUtils.formatMac and
        // upper-cased before it is returned to the caller.
        String mac = swipe.calcMac(macData);
        String macNLXORS = NewlandUtils.formatMac(mac).toUpperCase();
        String resultMessage = "计算mac成功: " + macNLXORS;
        String callMessage = "调用方法generateMac:" + mac + "/////////macXORSource:" +
                macData;
        return macNLXORS;
    }

    @Override
    public void getSn() {
        swipe.getDeviceInfo();

    }

    @Override
    public void cancel() {
        swipe.cancelTrans();
    }

    @Override
    public void connect(DevInfo devInfo) {
        swipe.connectDevice(devInfo.id, 60);
        String message = "调用方法 connect\\\\\\设备ID" + devInfo.id;
    }

    @Override
    public void disconnect() {
        swipe.disconnectDevice();
    }

    @Override
    public void encryptPin(String pinValue) {

    }


    @Override
    public void loadPinKey(String pinKey, String pinKeyId) {

    }

    @Override
    public void loadMacKey(String macKey, String chkvalue) {

    }

    /**
     * addPubKey, addAid and clearPubKey send nothing to the device; each only fires a fixed
     * callback.
     */
    @Override
    public void addPubKey() {
        callback.onConnect();
    }

    @Override
    public void addAid() {
        callback.onRetry();
    }

    @Override
    public void clearPubKey() {
        callback.onClearPubKey();
    }

    @Override
    public void loadMasterKey(String masterKey) {
        callback.onTimeout();
    }

    @Override
    public void loadMainKey(String mainKey) {
        // 新大陆MainKey有额外操作 自动补零
        String mainKeyTemp = mainKey.substring(0, 16) + "0000000000000000" + mainKey.substring(16,
                24);
        // For a 24-character key K, the device receives K[0..15], then sixteen zeros, then
        // K[16..23], 40 characters in all. True goes to onCancel and false to onCardRead, the same
        // mapping BluetoothPosManager uses for its master-key result.
        boolean isLoadMain = swipe.importMKey(mainKeyTemp);
        if (isLoadMain) {
            callback.onCancel();
        } else {
            callback.onCardRead();
        }
        String message = "调用方法loadMainKey" + isLoadMain + "///mainKey:" + mainKeyTemp;
    }

    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // 工作密钥为48位：前24位为pin密钥，后24位为mac密钥
        pinKeyHigh = pinMacKey.substring(0, 16);
        pinKeyLow = pinMacKey.substring(16, 24);

        macKeyHigh = pinMacKey.substring(24, 40);
        macKeyLow = pinMacKey.substring(40, 48);
        // Each high and low pair rejoins into the original 24-character slice, so the device gets
        // characters 0–23 as the PIN key and 24–47 as the MAC key, with an empty third argument.
        // Input shorter than 48 characters throws before any import.
        boolean isLoadSuccess = swipe.importWKey(pinKeyHigh + pinKeyLow, macKeyHigh + macKeyLow,
                "");
        if (isLoadSuccess) {
            callback.onLoad();
        } else {
            callback.onPinEntry();
        }

    }

    @Override
    public void readBatchNoAndSerailNo() {
        // The "02" entry is passed as the batch number and "01" as the serial, in
        // saveBatchNoAndSerial's parameter order. A null map reports failure and returns early.
        Map info = swipe.getOrderBatch();
        if (info != null) {
            callback.saveBatchNoAndSerial((String) info.get("02"), (String) info.get("01"));
        } else {
            callback.onReadStacktraceFailed();
            return;
        }
        String message = "调用方法readBatchNoAndSerailNo流水号：" + info.get("01") + "  " +
                "批次号：" + info.get("02");
    }

    @Override
    public void writeBatchNoAndSerailNo(String mBatchNo, String mSystemNoPrevious) {
        try {
            // The previous serial is parsed and incremented, so "000099" becomes 99 and then 100
            // before formatSerialNo. setBatchInfo fires only when the device accepts the write. A
            // non-numeric serial only prints a stack trace and fires no callback.
            int tempSystem = Integer.parseInt(mSystemNoPrevious);
            tempSystem++;
            this.serialNo = CardDataUtils.formatSerialNo(tempSystem);
            this.batchNo = mBatchNo;
            boolean b = swipe.loadOrderBatch(this.serialNo, mBatchNo);
            if (b) {
                callback.setBatchInfo(this.batchNo, this.serialNo);
            } else {
                callback.onUpdateSystemNoFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int i) {
        String msg;
        // Translates the device's numeric error code into a fixed message. Unlisted codes get the
        // generic unknown-error text. The same message is passed as both arguments of
        // onErrorDetail.
        switch (i) {
            case 1002:
                msg = "读卡号错误";
                break;
            case 1003:
                msg = "读磁道1错误";
                break;
            case 1004:
                msg = "读磁道2错误";
                break;
            case 1005:
                msg = "读磁道3错误";
                break;
            case 1006:
                msg = "请刷IC卡";
                break;
            case 1007:
                msg = "设备正在通信中";
                break;
            case 1008:
                msg = "卡操作错误";
                break;
            case 1009:
                msg = "参数错误";
                break;
            case 1010:
                msg = "需要刷卡";
                break;
            case 10001:
                msg = "一般错误";
                break;
            case 2000:
                msg = "交易拒绝";
                break;
            case 2001:
                msg = "服务不允许";
                break;
            case 2002:
                msg = "交易异常";
                break;
            case 2003:
                msg = "蓝牙没有打开";
                break;
            case 2004:
                msg = "数据已经存在";
                break;
            default:
                msg = "未知错误";
                break;
        }
        callback.onErrorDetail(msg, msg);
    }

    @Override
    public void onTimeout() {
        // A timeout is reported exactly like a failed connection, through onFinish.
        callback.onFinish();
    }

    @Override
    public void onWaitingForCardSwipe() {
    }

    @Override
    public void onDetectedCard() {
    }

    @Override
    public void onPressCancelKey() {
    }

    @Override
    public void onWaitingForDevice() {
    }

    @Override
    public void onReturnCardInfo(Map<String, String> var1) {
        // iccardFlag 2：接触式 3：非接式 其他：磁条卡
        // cardSN     PAN序列号
        String cardType = var1.get("iccardFlag");
        String cardNo = var1.get("cardNumber");
        String cardExpDate = var1.get("expired");
        String cardSN = var1.get("cardSN");
        CardType recordType;
        String field55 = var1.get("ICData");
        String trk2Str = var1.get("track2");
        // Starts as MC_CARD, so any iccardFlag other than "2" or "3" yields MC_CARD. The other
        // values are forwarded as Map.get returns them, null when a key is absent.
        recordType = CardType.MC_CARD;
        switch (cardType) {
            case "1":
                recordType = CardType.MC_CARD;
                break;
            case "2":
                recordType = CardType.IC_CARD;
                break;
            case "3":
                recordType = CardType.NFC_CARD;
                break;
        }
        callback.onCardInfo(recordType, cardNo, cardExpDate, cardSN, field55, trk2Str);
    }

    @Override
    public void onReturnPinBlock(String var1, String var2) {
        // Only the first value is forwarded as the PIN result; the second argument is dropped.
        callback.onNotify(var1);
    }

    @Override
    public void onNeedInsertICCard() {
    }

    @Override
    public void onReturnInfo(Map<String, String> var1) {
        // The device-info map's "06" entry is forwarded as the message, or null when that key is
        // absent.
        callback.onMessage(var1.get("06"));
    }

    @Override
    public void onConnected() {
        callback.onSuccess();
    }

    @Override
    public void onDisconnected() {
        callback.onFlowEnd();
    }

    @Override
    public void onConnectedFailed() {
        callback.onFinish();
    }
}
