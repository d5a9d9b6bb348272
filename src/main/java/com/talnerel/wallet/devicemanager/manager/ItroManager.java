/*
 * Adapts a terminal driven by BLECommandController to the PosDeviceManager interface, turning each
 * command's CommandReturn into success or failure callbacks on the PosResultListener. init must
 * run before any other method, because it creates the controller they all use. connect and
 * loadMainKey work on a background thread, while getSn, the batch and serial read and write, and
 * work-key loading block the caller's thread. The terminal keeps the batch and serial numbers as
 * one 12-character GBK record, six characters of batch followed by six of serial, and the class
 * caches both in fields. Connection loss reported through onError tells the listener and releases
 * the controller.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.mf.mpos.pub.Controler;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.Utils;

import java.io.UnsupportedEncodingException;

public class ItroManager implements PosDeviceManager, CommunicationListener {

    private static final String TAG = "ItroManager";
    private Context context;
    private PosResultListener listener;
    private BLECommandController controller;
    /**
     * Six-character serial most recently read from or written to the terminal; batchNo caches the
     * matching six-character batch.
     */
    private String systemTrackingNumber;
    private String batchNo;
    /**
     * Hex substrings sliced out of the combined work-key string in loadPinAndMacKey.
     */
    private String pinKey;
    private String macKey;

    public ItroManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void init() {
        // Passing this object as the CommunicationListener routes controller errors into onError
        // below.
        controller = BLECommandController.GetInstance(context, this);
    }

    @Override
    public boolean isConnect() {
        return controller.isConnected();
    }

    @Override
    public void disconnect() {
        controller.closeDevice();
    }

    @Override
    public void cancel() {
        // Cancels through the static Controler call, not through the controller instance used
        // elsewhere.
        Controler.CancelComm();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        new Thread() {
            @Override
            public void run() {
                controller.setConectStyle(true);
                // openDevice blocks, which is why it runs on its own thread; zero means opened,
                // and any other code is reported as a connect failure.
                int resultCode = controller.openDevice(chooseDevice.getId());
                if (resultCode == 0) {
                    listener.connectResuleSuccess();
                } else {
                    listener.connectResultFail();
                }
            }
        }.start();

    }

    @Override
    public void getSn() {
        // Runs synchronously; the terminalNum bytes decoded as ASCII form the serial number.
        CommandReturn returnData = controller.getTerminalTypeReNew();
        if (returnData.Return_Result == 0) {
            // When the result is 0 but terminalNum is null, no listener callback is made at all.
            if (returnData.terminalNum != null) {
                try {
                    String sn = new String(returnData.terminalNum, "ASCII");
                    listener.getSnSuccess(sn);
                } catch (UnsupportedEncodingException e) {
                    listener.catchException("获取sn：", Log.getStackTraceString(e));
                }
            }
        } else {
            listener.getSnFail();
        }
    }

    @Override
    public void readBatchNoAndSerailNo() {
        byte[] data = {0, 0x01, 0x01};
        CommandReturn cmdret = controller.getTerminalParameters(data);
        // A null return and a nonzero result code both end in readBatchNoAndSerailNoFail.
        if (cmdret == null) {
            Utils.LogError(TAG, "读取批次流水号失败，对象为空");
            listener.readBatchNoAndSerailNoFail();
        } else {
            if (cmdret.Return_Result == 0) {
                if (cmdret.terminalParameters != null) {
                    String result = Util.BinToHex(cmdret.terminalParameters, 0, cmdret.terminalParameters.length);
                    // bytes 2-3 hold the big-endian length of the stored value
                    int dataLength = ((cmdret.terminalParameters[2] & 0xff) * 256 + (cmdret.terminalParameters[3] & 0xff));
                    // Only a 12-byte value is accepted; any other length makes setSysNo rewrite
                    // the record as batch 000001 and serial 000001, and those values are then
                    // reported through the read-success callback.
                    if (dataLength != 12) {
                        Utils.isLogInfo(TAG, "非约定好的格式,初始化批次流水号", false);
                        setSysNo(0x01, "000001000001");
                        return;
                    }
                    byte[] res = new byte[dataLength];
                    // The value starts after the 4 header bytes, so terminalParameters must hold
                    // at least 16 bytes here.
                    System.arraycopy(cmdret.terminalParameters, 4, res, 0, dataLength);

                    try {
                        result = new String(res, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        Utils.LogError(TAG, "读取批次流水号异常：" + Log.getStackTraceString(e));
                        listener.readBatchNoAndSerailNoFail();
                    }
                    // Example: a stored value "000003000127" gives batchNo "000003" and
                    // systemTrackingNumber "000127".
                    batchNo = result.substring(0, 6);
                    systemTrackingNumber = result.substring(6, 12);
                    Utils.LogInfo(TAG, "批次号：" + result.substring(0, 6) + ",流水号：" + result.substring(6, 12));
                    listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
                }
            } else {
                Utils.isLogError(TAG, "读取批次流水号失败：" + cmdret.Return_Result, false);
                listener.readBatchNoAndSerailNoFail();

            }
        }
    }

    /**
     * Writes userData as the terminal record of the given type; on success the cached batch and
     * serial are set to 000001 whatever userData holds, and the only caller passes "000001000001".
     */
    private void setSysNo(int type, String userData) {
        byte tep[] = null;
        try {
            tep = userData.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            Utils.LogError(TAG, "初始化批次流水异常：" + Log.getStackTraceString(e));
            listener.readBatchNoAndSerailNoFail();
        }
        int dataLen = tep.length;
        // record layout: total length (2), tag 1, type, value length (2), value
        byte data[] = new byte[dataLen + 6];
        // Example: the 12-byte reset value makes an 18-byte array, so bytes 0-1 are 16 (0x00,
        // 0x10), byte 3 is the type and bytes 4-5 are 12 (0x00, 0x0C).
        data[0] = (byte) ((data.length - 2) / 256);
        data[1] = (byte) ((data.length - 2) % 256);
        data[2] = 0x01;
        data[3] = (byte) type;
        data[4] = (byte) (dataLen / 256);
        data[5] = (byte) (dataLen % 256);
        System.arraycopy(tep, 0, data, 6, dataLen);
        CommandReturn cmdret = controller.saveParameters(data);
        if (cmdret == null) {
            Utils.LogError(TAG, "初始化批次流水失败,数据为空");
            listener.readBatchNoAndSerailNoFail();
        } else {

            if (cmdret.Return_Result == 0) {

                Utils.isLogInfo(TAG, "初始化批次流水成功", false);
                systemTrackingNumber = "000001";
                batchNo = "000001";
                listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
            } else {
                listener.readBatchNoAndSerailNoFail();
            }
        }
    }

    @Override
    public void writeBatchNoAndSerailNo(String BatchNo, String SerailNo) {
        Utils.LogInfo(TAG, "更新批次流水号");
        // The value stored is the given serial plus one: "000127" is parsed to 127, becomes 128
        // and is formatted by Utils.formatSystemTrackingNo; parseInt throws on non-numeric input.
        systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
        String userData = BatchNo + systemTrackingNumber;
        byte tep[] = null;
        int type = 0x01;
        try {
            tep = userData.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            Utils.LogError(TAG, "更新批次流水号异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }
        int dataLen = tep.length;
        // record layout: total length (2), tag 1, type, value length (2), value
        byte data[] = new byte[dataLen + 6];
        data[0] = (byte) ((data.length - 2) / 256);
        data[1] = (byte) ((data.length - 2) % 256);
        data[2] = 0x01;
        data[3] = (byte) type;
        data[4] = (byte) (dataLen / 256);
        data[5] = (byte) (dataLen % 256);
        System.arraycopy(tep, 0, data, 6, dataLen);
        CommandReturn cmdret = controller.saveParameters(data);
        if (cmdret == null) {
            Utils.LogError(TAG, "更新批次流水号失败,数据为空");
            listener.writeBatchNoAndSerailNoFail();
        } else {
            if (cmdret.Return_Result == 0) {
                // The listener receives the unchanged batch and the incremented serial, not the
                // serial that was passed in.
                listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
            } else {
                Utils.LogError(TAG, "更新批次流水号失败：" + cmdret.Return_Result);
                listener.writeBatchNoAndSerailNoFail();
            }
        }
    }

    @Override
    public void loadMainKey(final String mainKey) {
        new Thread() {
            @Override
            public void run() {
                // mainKey is a hex string turned into raw bytes; the listener callbacks are made
                // from this background thread.
                byte[] TMKkey = Util.hexStringToByteArray(mainKey);
                CommandReturn result = controller.Get_TMK(TMKkey);
                if (result == null) {
                    Utils.LogError(TAG, "主密钥注入失败,result为空");
                    listener.loadMainKeyFail();
                } else {
                    if (result.Return_Result == 0) {
                        listener.loadMainKeySuccess();
                    } else {
                        Utils.LogError(TAG, "主密钥注入失败：" + result.Return_Result);
                        listener.loadMainKeyFail();
                    }
                }
            }
        }.start();
    }

    /**
     * The methods from here to addPubKey do nothing, and generateMac returns null.
     */
    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {

    }

    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {

    }

    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // Fixed offsets: hex characters 0-15 become the PIN key and 24-39 the MAC key, 8 bytes
        // each after HexToBin; characters 16-23 and anything past 40 are skipped, and a string
        // shorter than 40 characters throws.
        pinKey = pinMacKey.substring(0, 16);
        macKey = pinMacKey.substring(24, 40);
        byte[] PINkey = Util.HexToBin(pinKey);
        byte[] MACkey = Util.HexToBin(macKey);
        // The PIN key bytes go in as both the first and the third argument.
        CommandReturn cmdret = controller.Get_RenewKey(PINkey, MACkey, PINkey);
        if (cmdret == null) {
            Utils.LogError(TAG, "工作密钥注入失败,返回数据为空");
            listener.loadPinAndMacKeyFail();
        } else {
            if (cmdret.Return_Result == 0) {

                listener.loadPinAndMacKeySuccess();
            } else {
                listener.loadPinAndMacKeyFail();
            }
        }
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

    }

    @Override
    public void addAid() {

    }

    @Override
    public void clearPubKey() {

    }

    @Override
    public void addPubKey() {

    }


    @Override
    public void onError(final int code, final String message) {
        // -200: the device dropped the connection
        if (code == -200) {
            // The listener is told first and the controller is released afterwards; other error
            // codes are ignored.
            listener.disConnectSuccess();
            controller.release();
        }
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onWaitingcard() {
    }

    @Override
    public void onWaitingPin() {
    }

    @Override
    public void onWaitingOper() {
    }

    @Override
    public void onNfcSwipingcard() {
    }

    @Override
    public void onICWaitingOper() {
    }

    @Override
    public void onShowMessage(String message) {
    }

    @Override
    public void onQueryIcRecord(int code, String message) {
    }

    @Override
    public void onRemoveCard(int code, String message) {
    }

    @Override
    public void onUploadOfflineTradeRecord(int code, String message) {
    }
}
