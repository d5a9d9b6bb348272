/*
 * Adapts a Newland Bluetooth card reader to PosDeviceManager by forwarding each call to a
 * DeviceController and reporting outcomes through PosResultListener callbacks instead of return
 * values. init must run first, because it is the only place the controller is assigned. connect
 * passes this object as the connection-close listener, so later disconnects arrive in onEvent.
 * Batch and serial numbers are kept together as one string in device parameter slot 3.
 * getBatchAndSer reads that slot and importBatchAndSer writes it.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.DeviceControllerImpl;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.util.Utils;

public class NewLandManager implements PosDeviceManager, DeviceEventListener<ConnectionCloseEvent> {
    private static String TAG = "NewLandManager";
    /**
     * 控制设备的主要类，用于初始化设备、注入密钥等。
     */
    private DeviceController controller;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 交易结果回调
     */
    private PosResultListener listener;
    /**
     * 流水号标记
     */
    private static final int TAG_SERIALNO = 2;
    /**
     * 批次号标记
     */
    private static final int TAG_BATCHNO = 1;
    /**
     * 业务处理结果
     */
    private boolean result = false;
    /**
     * 批次号
     */
    private String batchNo;
    /**
     * 系统流水号
     */
    private String systemTrackingNumber;

    /**
     * 实现类开放构造函数
     * @param context
     * @param listener
     */
    public NewLandManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Every other method dereferences controller, so calling any of them before init throws a
        // NullPointerException.
        controller = DeviceControllerImpl.getInstance();
    }

    /**
     * 判断设备连接状态
     * @return
     */
    @Override
    public boolean isConnect() {
        DeviceManager.DeviceConnState state = controller.getDeviceConnState();
        return state == DeviceManager.DeviceConnState.CONNECTED;
    }

    /**
     * 断开设备
     */
    @Override
    public void disconnect() {
        controller.disConnect();
    }

    /**
     * 取消交易
     */
    @Override
    public void cancel() {
        controller.reset();
    }

    /**
     * 连接设备
     * @param chooseDevice
     */
    @Override
    public void connect(DevInfo chooseDevice) {
        try {
            // init runs on the caller's thread, so a failure there is reported at once by the
            // outer catch. The slower connect runs on a worker thread.
            controller.init(context, NLDeviceType.ME30, new BlueToothV100ConnParams(chooseDevice.getId()), this);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // connect连接比较耗时，放在另一个线程中
                        controller.connect();
                        // The callbacks in this thread run on the worker thread, not on the thread
                        // that called connect.
                        listener.connectResuleSuccess();
                    } catch (Exception e) {
                        Utils.LogError(TAG, "连接设备失败：" + Log.getStackTraceString(e));
                        listener.connectResultFail();
                    }
                }
            }.start();
        } catch (Exception e) {
            Utils.LogError(TAG, "设备连接异常：" + Log.getStackTraceString(e));
            // controller.init exception
            listener.connectResultFail();
        }
    }

    /**
     * 获取设备序列号
     */
    @Override
    public void getSn() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs off the caller's thread. The serial number is taken from the KSN field
                    // and converted by Utils.convertHexToString before the null-or-empty check
                    // decides success.
                    DeviceInfo deviceInfo = controller.getDeviceInfo();
                    String sn = deviceInfo.getKSN();
                    sn = Utils.convertHexToString(sn);
                    if (null != sn && !sn.isEmpty()) {
                        listener.getSnSuccess(sn);
                    } else {
                        listener.getSnFail();
                    }
                } catch (Exception e) {
                    Utils.LogError(TAG, "获取sn异常：" + Log.getStackTraceString(e));
                    listener.getSnFail();
                }
            }
        }.start();
    }

    /**
     * 读取批次号和流水号
     */
    @Override
    public void readBatchNoAndSerailNo() {
        String bret;
        try {
            // An IllegalStateException means the read itself failed, so failure is reported
            // without writing defaults. Only a null result leads to seeding.
            bret = getBatchAndSer();
        } catch (IllegalStateException e) {
            listener.readBatchNoAndSerailNoFail();
            return;
        }
        if (bret == null) {
            // Seeds batch 000001 and serial 000001 as one 12-character string, then carries on as
            // if that value had been read, so the listener receives both values.
            String batchSystemNo = "000001000001";
            result = importBatchAndSer(batchSystemNo);
            if (!result) {
                listener.readBatchNoAndSerailNoFail();
                return;
            }
            bret = batchSystemNo;
        }
        // Assumes at least six characters: the first six are the batch and the rest the serial.
        // For example, 000001000007 splits into batch 000001 and serial 000007.
        batchNo = bret.substring(0, 6);
        systemTrackingNumber = bret.substring(6, bret.length());
        listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
    }

    /**
     * 获取批次号和流水号
     *
     * @return
     */
    private String getBatchAndSer() {
        String batchAndSer;
        try {
            // Slot 3 is the same one importBatchAndSer writes. A null array is taken to mean
            // nothing has been stored yet.
            byte[] value = controller.getParam(3);
            if (null == value) {// 表示没有设置过批次流水
                batchAndSer = null;
            } else {
                batchAndSer = new String(value);
            }
        } catch (Exception e) {
            // A read error is not an unset slot: reseeding would reuse serial numbers.
            Utils.LogError(TAG, "获取批次流水异常：" + Log.getStackTraceString(e));
            throw new IllegalStateException(e);
        }
        return batchAndSer;
    }

    /**
     * 更新批次号和流水号
     *
     * @param BatchNo
     * @param SerailNo
     */
    @Override
    public void writeBatchNoAndSerailNo(final String BatchNo, String SerailNo) {
        // 流水号是需要累加的
        try {
            // The stored serial is one higher than the one passed in. For SerailNo 000041,
            // parseInt gives 41, and 42 is handed to Utils.formatSystemTrackingNo. A non-numeric
            // serial throws NumberFormatException, which the catch reports as
            // writeBatchNoAndSerailNoFail.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
            // This concatenation is what readBatchNoAndSerailNo later splits after six characters.
            String batchSystemNo = BatchNo + systemTrackingNumber;
            result = importBatchAndSer(batchSystemNo);
            if (!result) {
                listener.writeBatchNoAndSerailNoFail();
            } else {
                listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }
    }

    /**
     * 更新流水号和批次号
     *
     * @param batchNoAndSerialNo
     * @return
     */
    private boolean importBatchAndSer(String batchNoAndSerialNo) {
        boolean success = false;
        try {
            byte[] value = batchNoAndSerialNo.getBytes();
            // Exceptions are logged and swallowed, leaving success false so callers report
            // failure.
            controller.setParam(3, value);
            success = true;
        } catch (Exception e) {
            Utils.isLogError(TAG, "设置批次流水异常：" + Log.getStackTraceString(e), false);
        }
        return success;
    }

    /**
     * 写入主密钥
     *
     * @param mainKey
     */
    @Override
    public void loadMainKey(String mainKey) {
        // The first 16 hex characters (8 bytes) are repeated to form a 32-character, 16-byte key,
        // and everything after position 16 is the check value. A 24-character input gives an
        // 8-character, 4-byte check value. Input shorter than 16 characters throws here, before
        // the try, so no callback fires.
        String MAINKEY_DATA = mainKey.substring(0, 16) + mainKey.substring(0, 16);
        String MAINKEY_DATA_CV = mainKey.substring(16, mainKey.length());
        try {
            controller.loadMainKeyByMK(ISOUtils.hex2byte(MAINKEY_DATA), ISOUtils.hex2byte(MAINKEY_DATA_CV));
            Utils.isLogInfo(TAG, "*************************************************************", false);
            Utils.isLogInfo(TAG, "主密钥注入成功(检验值：" + MAINKEY_DATA_CV + ")", false);
            Utils.isLogInfo(TAG, "*************************************************************", false);
            listener.loadMainKeySuccess();
        } catch (Exception e) {
            Utils.LogError(TAG, "注入主密钥异常：" + Log.getStackTraceString(e));
            listener.loadMainKeyFail();
        }
    }

    /**
     * 设置Pin密钥
     * @param pinKey
     * @param wkeyChecksum_pin
     */
    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {
        // Joining the key and checksum lets importWorkingKeyPin split them again at position 16.
        // The split only lines up when pinKey is exactly 16 hex characters.
        String key = pinKey + wkeyChecksum_pin;
        result = importWorkingKeyPin(WorkingKeyType.PININPUT, key);
        if (result) {
            listener.loadPinKeySuccess();
        } else {
            listener.loadPinKeyFail();
        }
    }

    /**
     * 设置Pin密钥
     *
     * @param workType
     * @param key
     * @return
     */
    private boolean importWorkingKeyPin(WorkingKeyType workType, String key) {
        boolean success = false;
        try {
            // Uses the main-key layout: the first 16 hex characters are doubled into 16 bytes of
            // key data, and the rest becomes the check value. A key shorter than 16 characters
            // throws inside the try and yields false.
            byte[] byteEncryData = ISOUtils.hex2byte(key.substring(0, 16) + key.substring(0, 16));
            byte[] byteCheckValue = ISOUtils.hex2byte(key.substring(16, key.length()));
            controller.updateWorkingKey(workType, byteEncryData, byteCheckValue);
            success = true;
        } catch (Exception e) {
            Utils.LogError(TAG, "设置Pin密钥异常：" + Log.getStackTraceString(e));
        }
        return success;
    }

    /**
     * 设置Mac密钥
     * @param macKey
     * @param wkeyChecksum_mac
     */
    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {
        String key = macKey + wkeyChecksum_mac;
        result = importWorkingKeyMac(WorkingKeyType.MAC, key);
        if (result) {
            listener.loadMacKeySuccess();
        } else {
            listener.loadMacKeyFail();
        }
    }

    /**
     * 设置Mac密钥
     * @param workType
     * @param key
     * @return
     */
    private boolean importWorkingKeyMac(WorkingKeyType workType, String key) {
        boolean success = false;
        try {
            byte[] byteEncryData = ISOUtils.hex2byte(key.substring(0, 16) + key.substring(0, 16));
            byte[] byteCheckValue = ISOUtils.hex2byte(key.substring(16, key.length()));
            controller.updateWorkingKey(workType, byteEncryData, byteCheckValue);
            success = true;
        } catch (Exception e) {
            Utils.LogError(TAG, "设置mac密钥异常：" + Log.getStackTraceString(e));
        }
        return success;
    }

    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // Writes nothing. It only tells the listener to start the PIN-key step, which this class
        // performs in loadPinKey and loadMacKey.
        listener.toLoadPinKey();
    }

    /**
     * 读取银行卡
     * @param amount
     */
    @Override
    public void readCard(String amount) {

    }

    @Override
    public void getPin() {
    }

    @Override
    public void encryptPin() {
    }

    /**
     * 生成MAC
     * @param macXORSource
     * @return
     */
    @Override
    public String generateMac(String macXORSource) {
        return null;
    }

    /**
     * 清空AID
     */
    @Override
    public void clearAids() {

    }

    /**
     * 添加AID
     */
    @Override
    public void addAid() {

    }

    /**
     * 清空公钥
     */
    @Override
    public void clearPubKey() {

    }

    /**
     * 添加公钥
     */
    @Override
    public void addPubKey() {

    }

    /**
     * 连接状态监听
     * @param connectionCloseEvent
     * @param handler
     */
    @Override
    public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {
        // The two checks are independent. A successful close is forwarded as a disconnect, and a
        // failed one as a connection failure with the exception message logged.
        if (connectionCloseEvent.isSuccess()) {
            Utils.LogError(TAG, "设备被客户主动断开");
            listener.disConnectSuccess();
        }
        if (connectionCloseEvent.isFailed()) {
            Utils.LogError(TAG, "设备链接异常断开：" + connectionCloseEvent.getException().getMessage());
            listener.connectResultFail();
        }
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }
}
