/*
 * Drives a card reader through a CDCSwiperController, turning PosDeviceManager calls into
 * controller calls and reporting every outcome to one PosResultListener. init must run first,
 * because every other method uses the controller it creates. Most operations call the controller
 * synchronously and report at once. connect runs on its own thread, and the connection outcome and
 * the serial number arrive later through the DCSwiperControllerListener callbacks this class also
 * implements. The result and index fields are scratch state shared by the operations.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.Utils;

import java.util.List;
import java.util.Map;

/**
 * 东连 设备操作
 */
public class DongLianManager implements PosDeviceManager, DCSwiperControllerListener {
    private static String TAG = "DongLianManager";

    private Context context;
    private CDCSwiperController controller;
    private String identifier;
    private String sn;
    private String batchNo;
    private String systemTrackingNumber;

    /**
     * Holds the last boolean returned by the controller and is read only right after it is set.
     */
    private boolean result = false;
    /**
     * The position in the AID or public key list being loaded, shared by addAid and addPubKey. The
     * clear methods and a completed load reset it to 0. A failed add leaves it on the failed
     * entry.
     */
    private int index = 0;
    private PosResultListener listener;
    /**
     * True while a getDeviceInfo call waits for its reply.
     */
    private volatile boolean waitingDeviceInfo = false;

    public DongLianManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void init() {
        // Passing this as the listener routes every controller callback to the on* methods below.
        controller = new CDCSwiperController(context, this);
    }

    @Override
    public boolean isConnect() {
        return controller.isConnected();
    }

    @Override
    public void disconnect() {
        controller.disconnectDevice();
    }

    @Override
    public void cancel() {
        controller.cancleTrans();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        // connectDevice runs on a new thread, so connect returns at once. Success arrives through
        // onDeviceConnected, and failure through onDeviceConnectedFailed or the catch block below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    identifier = chooseDevice.getId();
                    //拿设备以供连接
                    controller.connectDevice(identifier, 20);
                } catch (Exception e) {
                    Utils.LogError(TAG, "连接设备异常：" + Log.getStackTraceString(e));
                    // This runs on the worker thread, so the listener is called off the caller's
                    // thread.
                    listener.connectResultFail();
                }
            }
        }).start();
    }

    @Override
    public void getSn() {
        // The flag is set before the request so that onReturnDeviceInfo or onError can tell the
        // reply belongs to getSn.
        waitingDeviceInfo = true;
        controller.getDeviceInfo();
    }

    @Override
    public void readBatchNoAndSerailNo() {
        // The returned string holds the batch number in its first six characters and the trace
        // number after them. An all-F value triggers writing 000001/000001 and reading it back.
        // For "000003000127", batchNo is "000003" and systemTrackingNumber is "000127".
        String bret = controller.getBatchAndSer();
        if("FFFFFFFFFFFF".equals(bret)){
            //设备未写入批次号和流水号时，写入默认值
            result = controller.importBatchAndSer("000001", "000001");
            if (result) {
                bret =  controller.getBatchAndSer();
            } else {
                listener.writeBatchNoAndSerailNoFail();
                return;
            }
        }
        batchNo = bret.substring(0, 6);
        systemTrackingNumber = bret.substring(6, bret.length());
        // A successful read is reported through the write-success callback.
        listener.writeBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
    }

    @Override
    public void writeBatchNoAndSerailNo(String BatchNo, String SerailNo) {
        try {
            // The trace number is incremented before it is written, so "000127" becomes 128 before
            // formatting. A non-numeric or null SerailNo throws NumberFormatException, which is
            // caught and reported as a write failure.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
            result = controller.importBatchAndSer(BatchNo, systemTrackingNumber);
            if (result) {
                listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
            } else {
                listener.writeBatchNoAndSerailNoFail();
            }

        } catch (Exception e) {
            Utils.LogError(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }
    }

    @Override
    public void loadMainKey(String mainKey) {
    	//补齐16个0
    	String fullKey = mainKey.substring(0, 16) + "0000000000000000" + mainKey.substring(16, 24);
        // mainKey needs at least 24 characters. Characters 0–15, then sixteen zeros, then
        // characters 16–23 give a 40-character key, and any characters past 24 are ignored.
        result = controller.importMainKey(fullKey);
        if (result) {
            listener.loadMainKeySuccess();
        }else{
        	listener.loadMainKeyFail();
        }
    }

    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {
    }

    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {
    }

    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // pinMacKey needs at least 48 characters. Characters 0–23 form the PIN key and 24–47 the
        // MAC key, and each is padded with sixteen zeros the same way as in loadMainKey.
        String pinKey = pinMacKey.substring(0, 16) + "0000000000000000" + pinMacKey.substring(16, 24);
        String macKey = pinMacKey.substring(24, 40) + "0000000000000000" + pinMacKey.substring(40, 48);
        result = controller.importWorkingKey(pinKey, macKey, null);
        if(result){
            listener.loadPinAndMacKeySuccess();
        }else{
            listener.loadPinAndMacKeyFail();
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
        // Resetting index makes the next addAid start from the first list entry.
        result = controller.clearAid();
        if (result) {
            index = 0;
            listener.clearAIDsSuccess();
        } else {
            listener.clearAIDsFail();
        }
    }

    @Override
    public void addAid() {
        // Loads the whole list by recursion, one entry per call. Each success advances index and
        // calls itself, and the last success resets index and reports once. With three entries,
        // [0], [1] and [2] are added, then addAIDsSuccess fires. An empty list throws
        // ArrayIndexOutOfBoundsException.
        result = controller.addAid(AppConfig.LANDI_AID[index]);
        if (result) {
            index++;
            if (index >= AppConfig.LANDI_AID.length) {
                index = 0;
                listener.addAIDsSuccess();
            } else {
                addAid();
            }
        } else {
            listener.addAIDsFail();
        }
    }

    @Override
    public void clearPubKey() {
        result = controller.clearPublicKey();
        if (result) {
            index = 0;
            listener.clearPublicKeySuccess();
        } else {
            listener.clearPublicKeyFail();
        }
    }

    @Override
    public void addPubKey() {
        // Works like addAid, over the public key list, and shares the same index.
        result = controller.addPublicKey(AppConfig.LANDI_PUBLIC_KEY[index]);
        if (result) {
            index++;
            if (index >= AppConfig.LANDI_PUBLIC_KEY.length) {
                index = 0;
                listener.addPublicKeySuccess();
            } else {
                addPubKey();
            }
        } else {
            listener.addPublicKeyFail();
        }
    }

    @Override
    public void onDeviceScanning() {
    }

    @Override
    public void onDeviceScanStopped() {
    }

    @Override
    public void onDeviceListRefresh(List<DcBleDevice> list) {
    }

    @Override
    public void onDeviceConnected() {
        listener.connectResuleSuccess();
    }

    @Override
    public void onDeviceConnectedFailed() {
        listener.connectResultFail();
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onWaitingForDevice() {
    }

    @Override
    public void onDetectedCard() {
    }

    @Override
    public void onReturnDeviceInfo(Map<String, String> dinfo) {
        // The flag is cleared before reporting, so a later onError does not also report getSnFail.
        waitingDeviceInfo = false;
        sn = dinfo.get("KSN");
        if (sn != null && !"".equals(sn)) {
            listener.getSnSuccess(sn);
        } else {
            listener.getSnFail();
        }
    }

    @Override
    public void onWaitingForCardSwipe() {
    }

    @Override
    public void onReturnCardInfo(Map<String, String> map) {

    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onError(int errorCode) {
        Utils.LogError(TAG, "发送错误：" + errorCode);
        // Errors are always logged, but they become getSnFail only while a getDeviceInfo request
        // is pending.
        if (waitingDeviceInfo) {
            waitingDeviceInfo = false;
            listener.getSnFail();
        }
    }

    @Override
    public void onNeedInsertICCard() {

    }

    @Override
    public void onReturnPinBlock(String pinBlock) {

    }

    @Override
    public void onPressCancleKey() {

    }
}
