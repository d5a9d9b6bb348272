/*
 * Drives a card terminal over Bluetooth through a controller obtained from DeviceControllerImpl,
 * and reports every outcome to one DeviceCallback instead of returning values. Callers get the
 * shared instance, call init() to bind the controller, then init(context, listener), and then
 * connect; later calls read and write the batch/serial record, inject keys, read a card and
 * request a PIN. readCard starts a transfer with this object as its TransferListener, so the card
 * result arrives later in onSwipMagneticCard, onQpbocFinished or onRequestOnline. Those callbacks
 * fill the inherited card fields that getPin and the success callbacks read back.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.newland.DeviceControllerImpl;
import com.talnerel.payment.core.newland.NLDeviceType;
import com.talnerel.payment.core.newland.TransferListener;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.payment.callback.DeviceCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the device backend, the transfer listener for card reads and the listener for
 * connection-close events, so one object receives every controller callback.
 */
public class NewLandManager extends BaseManager implements
        PosDevice, DeviceEventListener<ConnectionCloseEvent>, TransferListener {
    /**
     * Prefix for every log line written by this class.
     */
    private static String TAG = "PosDevice.NewLandManager";

    private DeviceCallback mResultListener;
    private com.talnerel.payment.core.newland.DeviceController mController;
    private Context mContext;
    /**
     * Holds the outcome of the most recent key or batch import; each load and write method
     * overwrites it before reading it.
     */
    private boolean mResult = false;
    /**
     * Tag list handed to setExternalInfoPackage when building field 55 data for contactless and
     * contact cards; it is filled once in the static block and shared by every read.
     */
    private static List<Integer> L_55TAGS = new ArrayList<Integer>();

    // 批次流水号
    private String mBatchNo;
    /**
     * Serial part of the batch record; readBatchNoAndSerailNo sets it to the stored value and
     * writeBatchNoAndSerailNo sets it to the incremented one.
     */
    private String mTrackNum;


    private static final int TAG_BATCHNO = 0x0001; // 批次号
    private static final int TAG_SERIALNO = 0x0002; // 交易流水号

    static {
        // 交易所需要的55域中的标签
        L_55TAGS.add(0x9f26);
        L_55TAGS.add(0x9f27);
        L_55TAGS.add(0x9f10);
        L_55TAGS.add(0x9f37);
        L_55TAGS.add(0x9f36);
        L_55TAGS.add(0x95);
        L_55TAGS.add(0x9A);
        L_55TAGS.add(0x9c);
        L_55TAGS.add(0x9f02);
        L_55TAGS.add(0x5f2a);
        L_55TAGS.add(0x82);
        L_55TAGS.add(0x9f1a);
        L_55TAGS.add(0x9f03);
        L_55TAGS.add(0x9f33);
        L_55TAGS.add(0x9f34);
        L_55TAGS.add(0x9f35);
        L_55TAGS.add(0x9f1e);
        L_55TAGS.add(0x84);
        L_55TAGS.add(0x9f09);
        L_55TAGS.add(0x9F41);
        L_55TAGS.add(0x9f63);
    }

    /**
     * The holder class is loaded only when getInstance first touches it, so the single instance is
     * built lazily and exactly once by the JVM's class initialisation.
     */
    private static class SingletonHolder {
        private final static NewLandManager instance = new NewLandManager();
    }

    public static NewLandManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void init() {
        // Must run before connect, isConnect or any key call, because each of them dereferences
        // mController.
        mController = DeviceControllerImpl.getInstance();
    }

    /**
     * Returns this so a caller can chain init with another call; both values are required before
     * connect, since its callbacks use the listener and the error paths read strings from the
     * context.
     */
    public NewLandManager init(Context context, DeviceCallback listener) {
        mContext = context;
        mResultListener = listener;
        return this;
    }

    @Override
    public void connect(DevInfo devInfo) {
        try {
            // The controller is configured on the calling thread, using the device id as the
            // Bluetooth address parameter and this object as the close-event listener; a failure
            // here reports onConnectFailed without starting a thread.
            mController.init(mContext, NLDeviceType.ME30,
                    new BlueToothV100ConnParams(devInfo.getId()), this);
            // Connecting blocks, so it runs on a new thread; onConnectSuccess and onConnectFailed
            // are therefore called on that worker thread, not the caller's.
            new Thread() {
                @Override
                public void run() {
                    try {
                        mController.connect();
                        mResultListener.onConnectSuccess();
                    } catch (Exception e) {
                        LogUtils.verbose(TAG, "连接设备失败：" + Log.getStackTraceString(e));
                        mResultListener.onConnectFailed();
                    }
                }
            }.start();
        } catch (Exception e) {
            LogUtils.verbose(TAG, "设备连接异常：" + Log.getStackTraceString(e));
            mResultListener.onConnectFailed();
        }
    }

    @Override
    public boolean isConnect() {
        return mController.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED;
    }

    @Override
    public void disconnect() {
        mController.disConnect();
    }

    @Override
    public void onOpenCardreaderCanceled() {
        mResultListener.onTransactionFailed(1, mContext.getString(R.string.cancel_transaction));
    }

    @Override
    public void cancel() {
        mController.reset();
    }

    @Override
    public void getPin() {
        try {
            // Blocks until the terminal returns the encrypted PIN for the PAN stored by the last
            // card read; a null result is treated as the user cancelling, and an exception as a
            // payment failure, both with code 3.
            String pin = mController.inputPin("请输入密码:", mPan);
            if (pin != null) {
                // 全零的密码块以全F代替
                if ("0000000000000000".equals(pin)) {
                    pin = "FFFFFFFFFFFFFFFF";
                }
                // Kept in the inherited field as well as passed to the callback, so later steps
                // can reuse the PIN without asking again.
                mPinValue = pin;
                mResultListener.onPinEntered(pin);
            } else {
                mResultListener.onTransactionFailed(3, mContext.getString(R.string.cancel_transaction));
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "加密密码指令异常：" + Log.getStackTraceString(e));
            mResultListener.onTransactionFailed(3, mContext.getString(R.string.to_pay_fail));
        }
    }

    @Override
    public void encryptPin(String pan) {
    }

    @Override
    public String generateMac(String macData) {
        // The hex string is turned into bytes for the controller, and the returned MAC bytes are
        // turned back into a string with the platform charset.
        byte[] mac = mController.calculateMac(CryptoUtils.toBytes(macData));
        String strMac = new String(mac);
        LogUtils.debug(TAG, "strMac = " + strMac);
        return strMac;
    }

    @Override
    public void loadMainKey(String key) {
        // Splits the input at character 16: the first 16 hex characters are repeated to form the
        // key and the rest is the check value, e.g. a 24-character input gives a 32-character key
        // and an 8-character check value.
        String aMainKey = key.substring(0, 16);
        aMainKey += key.substring(0, 16); // 前16位重复一次拼成密钥
        String aMainKeyCheckValue = key.substring(16, key.length());
        try {
            // 注入主密钥
            mController.loadMainKey(ISOUtils.hex2byte(aMainKey), ISOUtils.hex2byte(aMainKeyCheckValue));

            LogUtils.error(TAG,"*************************************************************");
            LogUtils.error(TAG,"主密钥注入成功" + "(检验值：" + aMainKeyCheckValue + ")");
            LogUtils.error(TAG,"*************************************************************");
            mResultListener.onLoadMainKeySuccess();
        } catch (Exception e) {
            LogUtils.verbose(TAG, "注入主密钥异常：" + Log.getStackTraceString(e));
            mResultListener.onLoadMainKeyFailed();
        }
    }

    @Override
    public void loadMasterKey(String key) {
        // Only reports success; this terminal needs no separate master key step here.
        mResultListener.onMasterKeyLoaded();
    }

    @Override
    public void loadPinKey(String key, String keyCheckValue) {
        // 导入PIN工作密钥
        key += keyCheckValue;
        mResult = importWorkingKeyPin(WorkingKeyType.PININPUT, key);
        if (mResult)
            mResultListener.onLoadPinKeySuccess();
        else
            mResultListener.onLoadPinKeyFailed();
    }

    @Override
    public void loadMacKey(String key, String keyCheckValue) {
        // Same join-and-split contract as loadPinKey, but for the MAC working key type.
        key += keyCheckValue;
        mResult = importWorkingKeyMac(WorkingKeyType.MAC, key);
        if (mResult) {
            mResultListener.onLoadMacKeySuccess();
        } else {
            mResultListener.onLoadMacKeyFailed();
        }
    }

    @Override
    public void loadPinAndMacKey(String string) {
        // Only reports success; the PIN and MAC keys are loaded one at a time through loadPinKey
        // and loadMacKey.
        mResultListener.onPinAndMacKeyLoaded();
    }

    @Override
    public void readBatchNoAndSerailNo() {
        String batchAndSer;
        try {
            // A read error surfaces as IllegalStateException and reports failure, whereas a null
            // result means nothing is stored yet and leads to seeding; this keeps a failed read
            // from overwriting the stored record.
            batchAndSer = getBatchAndSer();
        } catch (IllegalStateException e) {
            mResultListener.onReadBatchNoFailed();
            return;
        }
        if (batchAndSer == null) {
            // 设置初始值
            mResult = importBatchAndSer("000001" + "000001");
            if (!mResult) {
                mResultListener.onReadBatchNoFailed();
                return;
            }
            batchAndSer = "000001" + "000001";
        }
        // The record is 12 characters: the first 6 are the batch number and the rest the serial
        // number, e.g. "000003000120" gives batch "000003" and serial "000120".
        mBatchNo = batchAndSer.substring(0, 6);
        mTrackNum = batchAndSer.substring(6, batchAndSer.length());
        mResultListener.onReadBatchNoSuccess(mBatchNo, mTrackNum);
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String serialNo) {
        try {
            // Stores the next serial, not the given one, e.g. "000120" is parsed to 120, becomes
            // 121 and is formatted by CardDataUtils; a non-numeric serial throws and is reported
            // as a write failure.
            mTrackNum = CardDataUtils.formatSerialNo(Integer.parseInt(serialNo) + 1);
            mResult = importBatchAndSer(batchNo + mTrackNum);
            if (!mResult) {
                mResultListener.onWriteBatchNoFailed();
            } else {
                mResultListener.onWriteBatchNoSuccess(batchNo, mTrackNum);
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            mResultListener.onWriteBatchNoFailed();
        }
    }

    @Override
    public void addAid() {
    }

    public void clearAids() {
    }

    @Override
    public void addPubKey() {
    }

    @Override
    public void clearPubKey() {
    }

    @Override
    public void readCard(String amount) {
        try {
            // The terminal waits up to 30 seconds for a card before giving up.
            long timeout = 30;
            TimeUnit unit = TimeUnit.SECONDS;
            Date date = new Date(System.currentTimeMillis());

            BigDecimal amountString = new BigDecimal(amount);
            // The prompt shows the amount with two decimals, e.g. "12.5" is shown as "12.50"; an
            // amount that BigDecimal cannot parse throws and is reported as a read failure.
            DecimalFormat df = new DecimalFormat("0.00");
            // 刷卡指令
            mController.startTransfer(mContext, "交易金额为" + df.format(amountString) + " 请插卡/刷卡/挥卡", date, amountString, timeout, unit, this);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "刷卡指令异常：" + Log.getStackTraceString(e));
            // The controller's exception messages are matched literally: only the timeout message
            // gets its own text, and every other failure is shown as a read failure with code 0.
            if ("swip failed!".equals(e.getMessage())) {
                mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
            } else if ("device invoke timeout!7".equals(e.getMessage())) {
                mResultListener.onTransactionFailed(0, mContext.getString(R.string.operation_time_out));
            } else {
                mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
            }
        }
    }

    @Override
    public void getSn() {
        // Reading the device info blocks, so it runs on a worker thread and the serial callbacks
        // arrive on that thread; an empty or null parsed serial is reported as failure.
        new Thread() {
            @Override
            public void run() {
                try {
                    String ksn = mController.getDeviceInfo().getKSN();
                    ksn = CryptoUtils.parseSn(ksn);
                    if (ksn == null || ksn.isEmpty()) {
                        mResultListener.onGetSnFailed();
                    } else {
                        mResultListener.onGetSnSuccess(ksn);
                    }
                } catch (Exception e) {
                    LogUtils.verbose(TAG, "获取sn异常：" + Log.getStackTraceString(e));
                    mResultListener.onGetSnFailed();
                }
            }
        }.start();
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    ///////////////////////////////////////////////////// 刷卡结果回调 ///////////////////////////////////////////////////

    @Override
    public void onSwipMagneticCard(SwipResult arg0) {
        if (arg0 == null) {
            LogUtils.verbose(TAG, "返回磁卡信息为空");
            mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
            return;
        }

        try {
            // A swiped card supplies no expiry, sequence number or field 55 data here, so those
            // values are passed on as they stand from earlier state.
            mCardType = CardType.MC_CARD;
            // 获取二磁道信息
            String track2 = "";
            // Track 2 arrives as bytes and is read as ASCII before CardDataUtils normalises it.
            track2 = new String(arg0.getSecondTrackData(), "ascii");
            mTrack2Data = track2;
            track2 = CardDataUtils.formatTrack2(track2);
            mTrack2Data = track2;
            mPan = arg0.getAccount().getAcctNo();
            mResultListener.onReadCardSuccess(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);

        } catch (Exception e) {
            LogUtils.verbose(TAG, "卡信息转化异常：" + Log.getStackTraceString(e));
            mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
        }
    }

    @Override
    public void onFallback(EmvTransInfo arg0) throws Exception {
        // A fallback from chip to magnetic stripe is refused and ends the transaction with code 3.
        mResultListener.onTransactionFailed(3, mContext.getString(R.string.cannot_reduce_in_rank));
    }

    @Override
    public void onQpbocFinished(EmvTransInfo arg0) {
        if (arg0 == null) {
            LogUtils.warn(TAG, "返回NFC信息为空");
            mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
            return;
        }
        try {
            String track2 = "";
            mExpDate = arg0.getCardExpirationDate();
            mCardSeqNo = arg0.getCardSequenceNumber();
            track2 = arg0.getTrack_2_eqv_data();
            // Contactless track 2 arrives Base64-encoded and is decoded before formatting.
            track2 = Base64Util.decode(track2);
            mTrack2Data = track2;
            track2 = CardDataUtils.formatTrack2(track2);
            mTrack2Data = track2;
            int positionOfEqualSign = track2.indexOf("=");
            // 获取有效期
            mExpDate = track2.substring(positionOfEqualSign + 1, positionOfEqualSign + 5);
            mPan = arg0.getCardNo();
            // Packs the values for the tags in L_55TAGS into a TLV block and stores it as a hex
            // string for the online message.
            mField55Data = ISOUtils.hexString(arg0.setExternalInfoPackage(L_55TAGS).pack());
            mCardType = CardType.NFC_CARD;
            mResultListener.onReadCardSuccess(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "卡信息转化异常：" + Log.getStackTraceString(e));
            mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
        }
    }

    @Override
    public void onRequestOnline(EmvTransController arg0, EmvTransInfo arg1) throws Exception {

        if (arg1 == null) {
            LogUtils.warn(TAG, "返回IC信息为空");
            mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
            return;
        }
        LogUtils.error(TAG, "IC信息：" + arg1.getExecuteRslt());

        try {
            String track2 = "";
            track2 = arg1.getTrack_2_eqv_data();
            // Contact-card track 2 is also Base64-encoded; it is decoded, copied and then
            // formatted before being stored.
            String decryptTrack2 = Base64Util.decode(track2);
            mTrack2Data = decryptTrack2;
            track2 = new String(decryptTrack2);
            mTrack2Data = track2;
            track2 = CardDataUtils.formatTrack2(track2);
            mTrack2Data = track2;
            // Only the first four characters of the card's expiration date are kept; a shorter
            // value throws and is reported as a read failure.
            mExpDate = arg1.getCardExpirationDate().substring(0, 4);
            mCardSeqNo = arg1.getCardSequenceNumber();
            mPan = arg1.getCardNo();
            mField55Data = ISOUtils.hexString(arg1.setExternalInfoPackage(L_55TAGS).pack());
            mCardType = CardType.IC_CARD;
            mResultListener.onReadCardSuccess(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "卡信息转化异常：" + Log.getStackTraceString(e));
            mResultListener.onTransactionFailed(0, mContext.getString(R.string.to_pay_read_card_fail));
        }
    }

    @Override
    public void onRequestPinEntry(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
        // This flow handles PIN entry, application selection and confirmation elsewhere, so these
        // three EMV requests end the transaction with code 2.
        LogUtils.verbose(TAG, "错误的事件返回，不可能要求密码输入");
        mResultListener.onTransactionFailed(2, mContext.getString(R.string.to_pay_fail));
    }

    @Override
    public void onRequestSelectApplication(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
        LogUtils.verbose(TAG, "错误的事件返回，不可能要求应用选择");
        mResultListener.onTransactionFailed(2, mContext.getString(R.string.to_pay_fail));
    }

    @Override
    public void onRequestTransferConfirm(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
        LogUtils.verbose(TAG, "错误的事件返回，不可能要求交易确认");
        mResultListener.onTransactionFailed(2, mContext.getString(R.string.to_pay_fail));
    }

    @Override
    public void onEmvFinished(boolean arg0, EmvTransInfo arg1) throws Exception {
        // Only logged; card data has already been delivered from onRequestOnline, so nothing is
        // sent to the listener here.
        LogUtils.debug(TAG, "IC卡插卡，二次授权信息");
    }

    @Override
    public void onError(EmvTransController arg0, Exception arg1) {
        // Any controller error during the transfer ends it with code 3 and the generic
        // payment-failure text.
        mResultListener.onTransactionFailed(3, mContext.getString(R.string.to_pay_fail));
    }

    @Override
    public void onEvent(ConnectionCloseEvent arg0, Handler arg1) {
        // A closed connection reports onDisconnected whether the user closed it or the link
        // failed; only the log message differs.
        if (arg0.isSuccess()) {
            LogUtils.verbose(TAG, "设备被客户主动断开");
            mResultListener.onDisconnected();
        }
        if (arg0.isFailed()) {
            LogUtils.verbose(TAG, "设备链接异常断开：" + arg0.getException().getMessage());
            mResultListener.onDisconnected();
        }
    }

    ////////////////////////////////////////// PRIVATE METHOD ////////////////////////////////////////////
    /**
     * 获取批次流水
     */
    private String getBatchAndSer() {
        String strBatchSer;
        try {
            // Slot 3 holds the batch/serial record; the same slot is written by importBatchAndSer.
            byte[] bytesBatchSer = mController.readStoredData(3);

            if (bytesBatchSer != null) {
                strBatchSer = new String(bytesBatchSer);
            } else {
                strBatchSer = null;
            }
        } catch (Exception e) {
            strBatchSer = null;
            LogUtils.verbose(TAG, "获取批次流水异常：" + Log.getStackTraceString(e));
            // The exception is rethrown after logging, so callers can tell a failed read apart
            // from an empty slot, which returns null.
            throw new IllegalStateException(e);
        }
        return strBatchSer;
    }

    /**
     * 设置批次流水
     */
    private boolean importBatchAndSer(String hexBatchSer) {
        boolean result = true;
        try {
            // The 12 characters are stored as their character bytes, not hex-decoded, and
            // getBatchAndSer reads them back as a string.
            byte[] bytesBatchSer = hexBatchSer.getBytes();
            mController.writeStoredData(3, bytesBatchSer);
        } catch (Exception e) {
            result = false;
            LogUtils.warn(TAG, "设置批次流水异常：" + Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 导入MAC工作密钥
     */
    private boolean importWorkingKeyMac(WorkingKeyType wKeyType, String hexWorkMKey) {
        boolean result = true;

        try {
            // The first 16 hex characters are doubled to form the key and the rest become the
            // check value, matching the split used by loadMainKey.
            byte[] workMasterKey = ISOUtils.hex2byte(hexWorkMKey.substring(0, 16) + hexWorkMKey.substring(0, 16));
            byte[] workMasterKeyCV = ISOUtils.hex2byte(hexWorkMKey.substring(16, hexWorkMKey.length()));

            mController.updateWorkingKey(wKeyType, workMasterKey, workMasterKeyCV);
        } catch (Exception e) {
            result = false;
            LogUtils.verbose(TAG, "设置mac密钥异常：" + Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * 导入PIN工作密钥
     */
    private boolean importWorkingKeyPin(WorkingKeyType wKeyType, String hexWPinKey) {
        boolean result = true;

        try {
            // The same split as importWorkingKeyMac, only with the working key type supplied by
            // loadPinKey.
            byte[] workPinKey = ISOUtils.hex2byte(hexWPinKey.substring(0, 16) + hexWPinKey.substring(0, 16));
            byte[] workPinKeyCV = ISOUtils.hex2byte(hexWPinKey.substring(16, hexWPinKey.length()));

            mController.updateWorkingKey(wKeyType, workPinKey, workPinKeyCV);
        } catch (Exception e) {
            result = false;
            LogUtils.verbose(TAG, "设置Pin密钥异常：" + Log.getStackTraceString(e));
        }
        return result;
    }
}
