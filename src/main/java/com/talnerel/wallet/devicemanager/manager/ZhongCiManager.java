/*
 * Adapts the SDJHandler reader SDK to PosDeviceManager. Commands go out through the handler
 * obtained in init. Key loading and batch/serial reads and writes return their result at once,
 * while connect, SN and disconnect results arrive later through the SDJListener callbacks this
 * object registers. Every outcome is forwarded to the PosResultListener given at construction.
 * init must run before any other device call, and key and batch strings are split by fixed
 * character positions.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.Utils;
import com.szzcs.activity.SDJHandler;
import com.szzcs.activity.SDJListener;
import com.szzcs.activity.Swipe_Type;

import java.util.List;

/**
 * 中磁设备支持接口
 */

public class ZhongCiManager implements PosDeviceManager, SDJListener {

    private static String TAG = "ZhongCiManager";

    private Context context;

    private PosResultListener listener;

    /**
     * Stays null until init, so calling any device method before init throws NullPointerException.
     */
    private SDJHandler sdjh;

    /**
     * These four keep the segments from the last loadPinAndMacKey call.
     */
    private String pinKey;
    private String wkeyChecksum_pin;
    private String macKey;
    private String wkeyChecksum_mac;
    /**
     * These two keep the batch and serial values last read from or written to the device.
     */
    private String batchNo;
    private String systemTrackingNumber;


    public ZhongCiManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void init() {
        sdjh = SDJHandler.getInstance(context);
        // Registering this object routes the handler's connect, SN and disconnect callbacks to the
        // methods below.
        sdjh.addSDJListener(this);
    }

    @Override
    public boolean isConnect() {
        return sdjh.isConnect();
    }

    @Override
    public void disconnect() {
        sdjh.disconnect();
    }

    @Override
    public void cancel() {
        sdjh.cancel();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        try{
            // Connecting runs on a new thread so the caller is not blocked. The outcome comes back
            // through connectSucceed or connectFailed. The catch only covers creating and starting
            // the thread, not exceptions thrown inside run.
            new Thread() {
                @Override
                public void run() {
                    sdjh.connect(chooseDevice.getId());
                }
            }.start();
        }catch (Exception e){
            Utils.LogError(TAG, "连接设备异常：" + Log.getStackTraceString(e));
            listener.connectResultFail();
        }
    }

    @Override
    public void getSn() {
        // The SN is not returned here; it arrives through onReturnSN.
        sdjh.getSN();
    }

    @Override
    public void loadMainKey(String key) {


        try {
            // 前16位为主密钥，随后8位为校验值
            boolean isSucc = sdjh.loadMainKey(key.substring(0,16),key.substring(16,24));
            if (isSucc) {
                listener.loadMainKeySuccess();
            } else {
                listener.loadMainKeyFail();
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "主密钥设置失败");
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
        // PIN密钥(16) + PIN校验值(8) + MAC密钥(16) + MAC校验值(8)
        pinKey = pinMacKey.substring(0, 16);
        wkeyChecksum_pin = pinMacKey.substring(16, 24);
        macKey = pinMacKey.substring(24, 40);
        wkeyChecksum_mac = pinMacKey.substring(40, 48);

        // One handler call loads both working keys together.
        boolean isSucc = sdjh.loadMacKey(pinKey,wkeyChecksum_pin,macKey,wkeyChecksum_mac);
        if (isSucc) {
            listener.loadPinAndMacKeySuccess();
        } else {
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
    public void readBatchNoAndSerailNo() {
        String batchAndSerail = sdjh.readBatchNoAndSerailNo();
        // A null or empty reply is reported as failure.
        if (batchAndSerail == null || "".equals(batchAndSerail)){
            listener.readBatchNoAndSerailNoFail();
        }else{
            // 前6位为批次号，随后6位为流水号
            batchNo = batchAndSerail.substring(0, 6);
            systemTrackingNumber = batchAndSerail.substring(6, 12);
            listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
        }
    }

    /**
     * 将流水号累加后与批次号一起写入设备
     */
    @Override
    public void writeBatchNoAndSerailNo(String BatchNo, String SerailNo) {
        try{
            // The serial is parsed as a decimal int and incremented first, so "000123" becomes 124
            // before formatting. A non-numeric serial throws NumberFormatException, which goes to
            // the catch. The field is updated even if the write below fails.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
            // Batch and new serial are written as one concatenated string.
            boolean isSucc = sdjh.writeBatchNo(BatchNo + systemTrackingNumber);
            if (isSucc) {
                // The listener gets the incremented serial, not the one passed in.
                listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
            } else {
                listener.writeBatchNoAndSerailNoFail();
            }
        }catch (Exception e){
            Utils.LogError(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }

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
    public void onReturnDicoveryDevice(List<BluetoothDevice> list) {

    }

    @Override
    public void disConnected() {
        listener.disConnectSuccess();
        // The listener is notified before the handler's onDestroy runs.
        sdjh.onDestroy();
    }

    @Override
    public void connectSucceed() {
        listener.connectResuleSuccess();
    }

    @Override
    public void connectFailed() {
        listener.connectResultFail();
    }

    @Override
    public void onReturnSN(String sn) {
        // A null or empty SN counts as failure.
        if (sn != null && !sn.isEmpty()) {
            listener.getSnSuccess(sn);
        } else {
            listener.getSnFail();
        }
    }

    @Override
    public void onReturnCardData(Swipe_Type swipe_type, String s, String s1, String s2, String s3, String s4) {

    }

    @Override
    public void startupdate() {

    }

    @Override
    public void updateProgress(int i) {

    }

    @Override
    public void updateResult(String s, String s1) {

    }

    @Override
    public void readCardTimeOut() {

    }

}
