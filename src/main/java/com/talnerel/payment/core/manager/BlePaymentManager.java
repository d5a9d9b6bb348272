/*
 * Drives a Bluetooth card terminal through one shared instance: the UI calls attachContext and
 * then init, and every other command goes through the resulting commandController. Results never
 * come back as return values except from generateMac and isConnect; they are reported through the
 * DeviceCallback. connect and loadMainKey run on new threads, while other commands run on the
 * caller's thread. readCard fills the inherited card fields and mPinValue, which getPin later
 * reports. The batch and serial numbers live as one 12-character terminal parameter, read by
 * readBatchNoAndSerailNo and written back with the serial number incremented.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.itron.protol.android.Customer;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.mf.mpos.pub.Controler;
import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.data.util.CardDataUtils;

import java.io.UnsupportedEncodingException;

/**
 * Also acts as the controller's CommunicationListener, so device errors and prompts arrive in the
 * listener methods below.
 */
public class BlePaymentManager extends BaseManager implements DeviceController, CommunicationListener {
    private BLECommandController commandController;
    private Context context;
    private DeviceCallback uiCallback;
    private static final String logTag = "r";
    /**
     * pinKey and macKey keep the hex slices taken by loadPinAndMacKey; batchNo and serialNo keep
     * the values last read, initialised or written.
     */
    private String pinKey;
    private String macKey;
    /**
     * Holds the last MAC returned by generateMac and is kept across calls.
     */
    private String macValue;
    private String batchNo;
    private String serialNo;
    Logger logger  = Logger.getInstance(BlePaymentManager.class);

    /**
     * Holder idiom: the JVM builds the instance the first time getInstance touches this class, and
     * class initialisation runs only once even when several threads call getInstance.
     */
    private static class InstanceHolder {
        private static final BlePaymentManager instance = new BlePaymentManager();
    }

    public static BlePaymentManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must be called before init, because init hands this context to the controller. A later call
     * replaces the callback for all future results and leaves the controller untouched. Returns
     * this so the calls can be chained.
     */
    public BlePaymentManager attachContext(Context context, DeviceCallback uiCallback) {
        this.context = context;
        this.uiCallback = uiCallback;
        logger.setDebug(true);
        return this;
    }

    @Override
    public void init() {
        // Passing this registers the manager as the listener for device events.
        commandController = BLECommandController.GetInstance(context, this);
    }

    @Override
    public void cancel() {
        Controler.CancelComm();
    }

    @Override
    public void getSn() {
        String sn = null;
        // On result 0 the terminal number bytes are decoded as ASCII. If the result is 0 but no
        // terminal number came back, neither onSnRead nor onSnReadFailed is called.
        CommandReturn result = commandController.getTerminalTypeReNew();
        if (result.Return_Result == 0) {
            if (result.terminalNum != null) {
                try {
                    sn = new String(result.terminalNum, "ASCII");
                    uiCallback.onSnRead(sn);
                } catch (UnsupportedEncodingException e) {
                    uiCallback.onSnReadFailed();
                    uiCallback.onException("获取sn：", Log.getStackTraceString(e));
                }
            }
        } else uiCallback.onSnReadFailed();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Only code -200 is acted on. The UI is told of the disconnect and the controller is
        // released. Every other code is ignored.
        if (errorCode == -200) {
            if (uiCallback!=null) {
                uiCallback.onDisconnected();
            }
            commandController.release();
        }
    }

    /**
     * This and the following listener callbacks are empty, so device prompts such as waiting for a
     * card or PIN never reach the UI.
     */
    @Override
    public void onShowMessage(final String msg) {

    }

    @Override
    public void onWaitingOper() {

    }

    @Override
    public void onNfcSwipingcard() {

    }

    @Override
    public void onWaitingcard() {

    }

    @Override
    public void onWaitingPin() {

    }


    @Override
    public void onICWaitingOper() {

    }

    @Override
    public void onUploadOfflineTradeRecord(int code, String description) {

    }

    @Override
    public void onQueryIcRecord(int code, String description) {

    }

    @Override
    public void onRemoveCard(int code, String description) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void connect(DevInfo devInfo) {
        // openDevice runs on a new thread, so onConnected or onConnectFailed is called from that
        // background thread. A return of 0 counts as connected and any other value as failure.
        new Thread(){
            @Override
            public void run() {
                commandController.setConectStyle(true);
                if (commandController.openDevice(devInfo.getId())==0) {
                    uiCallback.onConnected();
                }else uiCallback.onConnectFailed();
            }
        }.start();
    }

    @Override
    public void disconnect() {
        // The UI is told of the disconnect as soon as closeDevice returns, without checking its
        // outcome.
        commandController.closeDevice();
        uiCallback.onDisconnected();
    }

    @Override
    public boolean isConnect() {
        return commandController.isConnected();
    }

    @Override
    public void loadMainKey(final String mainKey) {
        new Thread(){
            @Override
            public void run() {
                // mainKey is a hex string, so each pair of characters becomes one byte. For
                // example, a 32-character key gives 16 bytes.
                byte[] tmkByte = Util.hexStringToByteArray(mainKey);
                CommandReturn commandReturn = commandController.Get_TMK(tmkByte);
                // A null reply and a nonzero result both end in onLoadMainKeyFailed. Only the log
                // message tells them apart.
                if (commandReturn==null) {
                    LogUtils.verbose(logTag,"主密钥注入失败,result为空");
                    uiCallback.onLoadMainKeyFailed();
                    return;
                }
                if (commandReturn.Return_Result==0) {
                    uiCallback.onLoadMainKeySuccess();
                }else {
                    LogUtils.verbose(logTag, "主密钥注入失败："+commandReturn.Return_Result);
                    uiCallback.onLoadMainKeyFailed();
                }
            }
        }.start();

    }

    @Override
    public void loadMasterKey(String masterKey) {
        // Reports success at once; nothing is sent to the terminal.
        uiCallback.onLoadMasterKeySuccess();
    }

    @Override
    public void addAid() {

    }

    @Override
    public void loadPinAndMacKey(String key) {
        // key is hex and must be at least 40 characters, or substring throws. Characters 0–15
        // become the PIN key and 24–39 the MAC key. Characters 16–23 are skipped, so each
        // 16-character slice yields 8 bytes.
        pinKey = key.substring(0, 16);
        macKey = key.substring(24,40);
        byte[] pinKey_byte = Util.HexToBin(pinKey);
        byte[] macKey_byte = Util.HexToBin(macKey);
        // The PIN key bytes are passed as both the first and the third argument.
        CommandReturn commandReturn = commandController.Get_RenewKey(pinKey_byte,macKey_byte,pinKey_byte);
        if (commandReturn==null) {
            LogUtils.verbose(logTag,"工作密钥注入失败,返回数据为空");
            uiCallback.onLoadWorkKeyFailed();
            return;
        }
        if (commandReturn.Return_Result==0) {
            uiCallback.onLoadWorkKeySuccess();
        }else {
            uiCallback.onLoadWorkKeyFailed();
        }

    }

    @Override
    public void loadPinKey(String key, String verifyChars) {

    }

    @Override
    public void loadMacKey(String key, String verifyChars) {

    }

    @Override
    public void encryptPin(String passwordLength) {

    }

    @Override
    public void getPin() {
        // mPinValue is set by handlePinResult during readCard. Called before any successful read,
        // it reports whatever the inherited field already held.
        uiCallback.onPinRead(mPinValue);
    }



    @Override
    public String generateMac(String macData) {

        // macData is hex and is converted to bytes before being sent. The device's MAC bytes are
        // then decoded as ASCII into macValue.
        byte[] macDatab  = Util.HexToBin(macData);

        CommandReturn commandReturn = commandController.Get_MAC(0x00, 0X01,null, macDatab);
        // A null reply or a missing MAC both report failure and return null to the caller.
        if (commandReturn == null || commandReturn.Return_PSAMMAC == null) {
            LogUtils.warn(logTag, "计算Mac失败");
            uiCallback.onGenerateMacFailed(context.getString(R.string.generate_mac_error));
            return null;
        }
        try {
            macValue = new String(commandReturn.Return_PSAMMAC,"ASCII");
        } catch (UnsupportedEncodingException e) {
            LogUtils.warn(logTag, "计算Mac异常：" + Log.getStackTraceString(e));
            uiCallback.onGenerateMacFailed(context.getString(R.string.generate_mac_error));
        }

        // Logs both the input data and the result at info level on every call.
        LogUtils.info(logTag, "*************MAC*************");
        LogUtils.info(logTag, "MAC计算数据：" + macData);
        LogUtils.info(logTag, "MAC计算结果：" + macValue);
        LogUtils.info(logTag, "*************MAC*************");
        return macValue;
    }

    @Override
    public void clearPubKey() {

    }

    @Override
    public void addPubKey() {

    }

    @Override
    public void readCard(String amount) {
        TransactionInfo transactionInfo = new TransactionInfo();
        TransactionDateTime transactionDateTime = new TransactionDateTime();
        // Date and time come from the current clock. Currency code and transaction type are fixed
        // strings.
        transactionDateTime.setDateTime(Util.getCurrentDate());
        TransationTime transTime = new TransationTime();
        transTime.setTime(Util.getCurrentTime());
        TransationCurrencyCode transCurrenCode = new TransationCurrencyCode();
        transCurrenCode.setCode("0156");
        TransationType transationType = new TransationType();
        transationType.setType("00");
        transactionInfo.setDateTime(transactionDateTime);
        transactionInfo.setCurrencyCode(transCurrenCode);
        transactionInfo.setTime(transTime);
        transactionInfo.setType(transationType);
        // Each binary string becomes one byte value. For example, "10011100" is 156, and the byte
        // cast below stores it as -100. "11111011" is 251, stored as -5.
        int byte1 = Util.binaryStr2Byte("10011100");
        int byte2 = Util.binaryStr2Byte("11111011");
        int byte3 = Util.binaryStr2Byte("00001100");
        int byte4 = Util.binaryStr2Byte("00000000");
        byte[] termFuns = {(byte) byte1, (byte) byte2, (byte) byte3, (byte) byte4};

        // The amount is reformatted by CardDataUtils before it is passed to statEmvSwiper.
        String cardSupportTerminal = CardDataUtils.formatAmount(amount);
        CommandReturn commandReturn = commandController.statEmvSwiper(33, 1,1, 1,termFuns,null,
                cardSupportTerminal,null,30, transactionInfo, Customer.SHENG_DI_JIA);
        // A null reply fails with code 0; every other failure below uses code 1.
        if (commandReturn == null) {
            LogUtils.verbose(logTag, "读卡返回信息为空");
            uiCallback.onReadCardFailed(0, context.getString(R.string.to_pay_read_card_fail));
            return;
        }
        LogUtils.error(logTag,"刷卡指令返回码："+commandReturn.Return_Result);
        // 0 parses the card. 1 means timeout or lost connection. 14 means cancelled. While
        // BaseApp.mIsReadCardBack is set, no callback fires for 1 or for unknown codes. Example:
        // result 1 with the flag set skips the first branch, is not 14, and the else branch stays
        // silent.
        if (commandReturn.Return_Result == 0) {
            handleCardRead(commandReturn);
        } else if (commandReturn.Return_Result == 1 && !BaseApp.mIsReadCardBack) {
            uiCallback.onReadCardFailed(1, context.getString(R.string.operation_time_out)+"或设备连接中断");
        } else if (commandReturn.Return_Result == 14) {
            uiCallback.onReadCardFailed(1, context.getString(R.string.cancel_transaction));
        } else {
            if (!BaseApp.mIsReadCardBack) {
                LogUtils.verbose(logTag, "未知读卡类型");
                uiCallback.onReadCardFailed(1, context.getString(R.string.to_pay_read_card_fail));
            }
        }
    }

    /**
     * CardType 0 is handled as a magnetic-stripe card, 1 as IC, and 3 as NFC. Any other value
     * fails the read without checking the PIN. For a magnetic-stripe card the expiry date, card
     * sequence number and field 55 are cleared. Other fields are assigned only when the device
     * returned them; otherwise the inherited field keeps whatever it already held.
     */
    private void handleCardRead(CommandReturn commandReturn) {
        int cardByte = commandReturn.CardType;//卡类型
        String cardNo;
        if (cardByte == 0) {
            mCardType = CardType.MC_CARD;
            // A stripe card has no expiry, sequence number or chip data, so values from a previous
            // chip read must not carry over.
            mExpDate = null;
            mCardSeqNo = null;
            mField55Data = null;
            //卡片号码
            if (commandReturn.Return_ENCCardNo != null) {
                // The card-number bytes are decoded with the platform default charset.
                cardNo = new String(commandReturn.Return_ENCCardNo);
                mPan = cardNo;
            }
            //二磁道数据
            if (commandReturn.Return_PSAMTrack != null) {
                // Track bytes are hex-encoded before CardDataUtils.formatTrack2 reshapes them.
                String originTrack = Util.BinToHex(commandReturn.Return_PSAMTrack, 0, commandReturn.Return_PSAMTrack.length);
                mTrack2Data = CardDataUtils.formatTrack2(originTrack);
            }
        } else if (cardByte == 1 || cardByte == 3) {
            if (cardByte == 1) {
                mCardType = CardType.IC_CARD;
            } else {
                mCardType = CardType.NFC_CARD;
            }

            if (commandReturn.Return_ENCCardNo != null) {
                cardNo = new String(commandReturn.Return_ENCCardNo);
                mPan = cardNo;
            }

            //卡片序列号
            if (commandReturn.CardSerial != null) {
                // The card sequence number and the field-55 data are kept as hex strings of the
                // raw bytes.
                mCardSeqNo = Util.BinToHex(commandReturn.CardSerial, 0, commandReturn.CardSerial.length);
            }
            //有效期
            if (commandReturn.cardexpiryDate != null) {
                // Unlike the other fields, the expiry date is converted with BytesToString rather
                // than hex-encoded.
                mExpDate = Util.BytesToString(commandReturn.cardexpiryDate);
            }
            //二磁道数据
            if (commandReturn.Return_PSAMTrack != null) {
                String originTrack = Util.BinToHex(commandReturn.Return_PSAMTrack, 0, commandReturn.Return_PSAMTrack.length);
                mTrack2Data = CardDataUtils.formatTrack2(originTrack);
            }
            //IC 卡数据55域
            if (commandReturn.emvDataInfo != null) {
                mField55Data = Util.BinToHex(commandReturn.emvDataInfo, 0, commandReturn.emvDataInfo.length);
            }
        } else {
            LogUtils.verbose(logTag, "未知卡类型");
            uiCallback.onReadCardFailed(1, context.getString(R.string.read_card_err_pls_try_again));
            return;
        }
        // Reached only for card types 0, 1 and 3, so a read succeeds only when the PIN check below
        // also passes.
        handlePinResult(commandReturn);
    }

    /**
     * 处理密码结果
     */
    private void handlePinResult(CommandReturn commandReturn) {
        byte[] psamPin = commandReturn.Return_PSAMPIN;
        if (psamPin != null) {
            // PIN block bytes are stored as hex. For example, 8 bytes give 16 characters.
            // onReadCardSuccess fires only when a PIN block is present, so a card read without one
            // is reported as a PIN failure.
            mPinValue = Util.BinToHex(psamPin, 0, psamPin.length);
            uiCallback.onReadCardSuccess(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
        } else {
            LogUtils.verbose(logTag, "获取密码为null");
            uiCallback.onPinFailed(0, context.getString(R.string.to_pay_read_card_fail));
        }
    }

    @Override
    public void readBatchNoAndSerailNo() {
        byte[] cmds = new byte[]{0x00, 0x01, 0x01};

        // Replies to the device-parameter query come back in terminalParameters.
        CommandReturn commandReturn = commandController.getTerminalParameters( cmds);
        if (commandReturn == null) {
            LogUtils.verbose(logTag, "读取批次流水号失败，对象为空");
            uiCallback.onReadBatchNoFailed();
            return;
        }
        if (commandReturn.Return_Result == 0) {
            if (commandReturn.terminalParameters != null) {
                String data = Util.BinToHex(commandReturn.terminalParameters, 0, commandReturn.terminalParameters.length);
                // Bytes 2 and 3 hold the value length, high byte first. For example, 0x00 and 0x0C
                // give 0*256+12 = 12. The value itself starts at offset 4.
                int len = (commandReturn.terminalParameters[2] & 0xff) * 256 + (commandReturn.terminalParameters[3] & 0xff);

                // Any length other than 12 resets the terminal to batch and serial 000001. The
                // outcome is reported through the read callbacks in initBatchAndSerial.
                if (len != 12) {
                    LogUtils.error(logTag,"非约定好的格式,初始化批次流水号");
                    //初始化批次流水号，批次流水号默认
                    initBatchAndSerial(1, "000001000001");
                    return;
                }

                byte[] byteData = new byte[len];
                System.arraycopy(commandReturn.terminalParameters, 4, byteData, 0, len);
                String newData = data;
                try {
                    // The 12 bytes are decoded as GBK and split 6/6. For example, "000123000045"
                    // gives batch "000123" and serial "000045".
                    newData = new String(byteData, "GBK");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.verbose(logTag, "读取批次流水号异常：" + Log.getStackTraceString(e));
                    uiCallback.onReadBatchNoFailed();
                }
                batchNo = newData.substring(0, 6);
                serialNo = newData.substring(6, 12);
                LogUtils.debug(logTag,"批次号："+newData.substring(0, 6)+",流水号："+newData.substring(6, 12));
                uiCallback.onBatchNoRead(batchNo, serialNo);
            }
            // A result of 0 with no parameter bytes returns without any callback.
            return;
        }
        LogUtils.warn(logTag,"读取批次流水号失败："+commandReturn.Return_Result);
        uiCallback.onReadBatchNoFailed();
    }


    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String serialNo) {
        try {
            LogUtils.debug(logTag, "更新批次流水号");
            // The serial number is incremented before writing, so "000045" is written as the
            // result of formatting 46. A non-numeric serial number throws here, which the outer
            // catch turns into onWriteBatchNoFailed. The field is updated before the terminal
            // confirms the write.
            this.serialNo = CardDataUtils.formatSerialNo(Integer.parseInt(serialNo) + 1);
            String data = batchNo + this.serialNo;
            byte[] byteData = null;
            try {
                byteData = data.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                LogUtils.verbose(logTag, "更新批次流水号异常：" + Log.getStackTraceString(e));
                uiCallback.onWriteBatchNoFailed();
            }
            // Frame layout: two bytes of total length (payload + 4), address 0x01, tag 0x01, two
            // bytes of payload length, then the payload. For example, a 12-byte payload gives an
            // 18-byte array whose header bytes are 0x00 0x10, and 0x00 0x0C for the payload
            // length.
            byte[] byteDatas = new byte[byteData.length + 2 + 4];
            int length = byteDatas.length - 2;
            byteDatas[0] = (byte) (length / 256);// 长度
            byteDatas[1] = (byte) (length % 256);// 长度
            byteDatas[2] = (byte) 0x01; // 参数地址
            byteDatas[3] = (byte) 0x01; // 参数TAG
            byteDatas[4] = (byte) (byteData.length / 256);// 长度
            byteDatas[5] = (byte) (byteData.length % 256);// 长度
            System.arraycopy(byteData, 0, byteDatas, 6, byteData.length);
            CommandReturn commandReturn = commandController.saveParameters( byteDatas);
            if (commandReturn == null) {
                LogUtils.verbose(logTag, "更新批次流水号失败,数据为空");
                uiCallback.onWriteBatchNoFailed();
                return;
            }
            if (commandReturn.Return_Result == 0) {
                uiCallback.onBatchNoWritten(batchNo, this.serialNo);
                return;
            }
            // A nonzero result falls through to the failure callback after the try block.
            LogUtils.verbose(logTag, "更新批次流水号失败："+commandReturn.Return_Result);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.verbose(logTag, "更新批次流水号异常：" + Log.getStackTraceString(e));
            uiCallback.onWriteBatchNoFailed();
            return;
        }
        uiCallback.onWriteBatchNoFailed();
    }

    /**
     * 初始化批次号，批次号默认
     */
    private void initBatchAndSerial(int tag, String newSerialNo) {
        // Builds the same frame as writeBatchNoAndSerailNo, but with the caller's tag. Failures
        // are reported through onReadBatchNoFailed because this runs inside the read flow.
        byte[] byteData = null;
        try {
            byteData = newSerialNo.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            LogUtils.verbose(logTag, "初始化批次流水异常：" + Log.getStackTraceString(e));
            uiCallback.onReadBatchNoFailed();
        }
        byte[] byteDatas = new byte[byteData.length + 2 + 4];
        int length = byteDatas.length - 2;
        byteDatas[0] = (byte) (length / 256);// 长度
        byteDatas[1] = (byte) (length % 256);// 长度
        byteDatas[2] = (byte) 0x01; // 参数地址
        byteDatas[3] = (byte) tag; // 参数TAG
        byteDatas[4] = (byte) (byteData.length / 256);// 长度
        byteDatas[5] = (byte) (byteData.length % 256);// 长度
        System.arraycopy(byteData, 0, byteDatas, 6, byteData.length);
        CommandReturn commandReturn = commandController.saveParameters( byteDatas);
        if (commandReturn == null) {
            LogUtils.verbose(logTag, "初始化批次流水失败,数据为空");
            uiCallback.onReadBatchNoFailed();
        } else if (commandReturn.Return_Result == 0) {
            LogUtils.error(logTag,"初始化批次流水成功");
            //初始化批次号，流水号默认
            serialNo = "000001";
            batchNo = "000001";
            uiCallback.onBatchNoRead(batchNo, serialNo);
        } else {
            uiCallback.onReadBatchNoFailed();
        }
    }
}
