/*
 * Adapts a BluetoothCommmanager-driven terminal to the PosDeviceManager interface. Most requests
 * are asynchronous: the call returns at once, and the outcome comes back through
 * BlueStateListenerCallback methods such as onBluetoothConected, onDeviceInfo, getGetSucess,
 * onLoadMasterKeySucc and onLoadWorkKeySucc, which forward it to the PosResultListener. init must
 * come first, because it obtains the BluetoothCommmanager that every command uses. Batch and
 * serial fields cache the last values read or written.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JHLManager implements PosDeviceManager, BlueStateListenerCallback {

    private static final String TAG = "JHLManager";
    private Context context;
    private PosResultListener listener;
    private BluetoothCommmanager bluetoothComm = null;
    private String systemTrackingNumber;
    private String batchNo;
    private String pinKey;
    private String macKey;

    public JHLManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void init() {
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
    }

    @Override
    public boolean isConnect() {
        // Returns false whatever the link state; the connection state shows only through
        // onBluetoothConected and onBluetoothDisconnected.
        return false;
    }

    @Override
    public void disconnect() {
        bluetoothComm.disconnect();
    }

    @Override
    public void cancel() {
        bluetoothComm.cancel();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The connect outcome arrives through onBluetoothConected or
                    // onBluetoothConectedFail; only a thrown exception is reported here, through
                    // catchException.
                    bluetoothComm.connect(chooseDevice.getId());
                } catch (Exception e) {
                    listener.catchException("连接设备异常", Log.getStackTraceString(e));
                }
            }
        }.start();

    }

    @Override
    public void getSn() {
        // The serial number comes back later through onDeviceInfo.
        bluetoothComm.getSN();
    }

    @Override
    public void readBatchNoAndSerailNo() {
        // The result comes back through getGetSucess.
        bluetoothComm.readBatchNoAndSerailNo();
    }

    @Override
    public void writeBatchNoAndSerailNo(String BatchNo, String SerailNo) {
        try {
            Utils.LogInfo(TAG, "更新批次流水号");
            // Serial "000127" is written as 128, formatted by Utils.formatSystemTrackingNo;
            // success is reported as soon as writeBatchNo returns without throwing.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
            bluetoothComm.writeBatchNo(BatchNo, systemTrackingNumber);
            listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
        } catch (Exception e) {
            Utils.isLogError(TAG, "更新流水号异常：" + Log.getStackTraceString(e), false);
            listener.writeBatchNoAndSerailNoFail();
        }
    }

    @Override
    public void loadMainKey(final String mainKey) {
        // The hex key is sent as raw bytes, and the outcome arrives in onLoadMasterKeySucc.
        byte[] sendBuf = Utils.hexStr2Bytes(mainKey);
        bluetoothComm.loadMainKey(sendBuf);
    }

    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {

    }

    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {

    }

    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // The hex string is split into two 24-character halves, 0-23 for the PIN key and 24-47 for
        // the MAC key, and both are passed as hex strings; fewer than 48 characters throws, and
        // the outcome arrives in onLoadWorkKeySucc.
        pinKey = pinMacKey.substring(0, 24);
        macKey = pinMacKey.substring(24, 48);
        bluetoothComm.loadMacKey(pinKey, macKey);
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
    public void onBluetoothConected() {
        listener.connectResuleSuccess();
    }

    @Override
    public void onBluetoothConectedFail() {
        listener.connectResultFail();
    }

    @Override
    public void onBluetoothDisconnected() {
        // Resources are closed before the listener hears of the disconnect.
        bluetoothComm.closeResource();
        listener.disConnectSuccess();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onReadCardData(Map cardData) {

    }

    @Override
    public void onDeviceInfo(Map<String, String> deviceInfo) {
        // Scans for the "SN" entry; a missing key, a null value or an empty value all lead to
        // getSnFail.
        String sn = "";
        Set<?> set = deviceInfo.entrySet();
        Iterator<?> it = set.iterator();
        for (; it.hasNext(); ) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            if ("SN".equals(entry.getKey())) {
                sn = entry.getValue();
                break;
            }
        }
        if (sn != null && !sn.isEmpty()) {
            listener.getSnSuccess(sn);
        } else {
            listener.getSnFail();
        }
    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> devices) {

    }

    @Override
    public void onLoadMasterKeySucc(Boolean isSucess) {
        if (isSucess) {
            listener.loadMainKeySuccess();
        } else {
            listener.loadMainKeyFail();
        }
    }

    @Override
    public void onLoadWorkKeySucc(Boolean isSucess) {
        if (isSucess) {
            listener.loadPinAndMacKeySuccess();
        } else {
            listener.loadPinAndMacKeyFail();
        }
    }

    @Override
    public void getMacSucess(String mac) {

    }

    @Override
    public void onSetSucc(Boolean isSucess) {

    }

    @Override
    public void swipCardSucess(String cardData) {

    }

    @Override
    public void swipPinSucess(String pinData) {

    }

    @Override
    public void onBluetoothIng() {

    }

    @Override
    public void onScanTimeout() {

    }

    @Override
    public void onBluetoothPowerOff() {

    }

    @Override
    public void onBluetoothPowerOn() {

    }

    @Override
    public void onWaitingForCardSwipe() {
    }

    @Override
    public void onDetectIC() {
    }

    @Override
    public void getGetSucess(boolean isSucess, String batchData, String searialData) {
        // Both strings are cached as received, with no padding or parsing, and then reported.
        if (isSucess) {
            Utils.LogInfo(TAG, "批次号：" + batchData.toString() + ",流水号：" + searialData.toString());
            systemTrackingNumber = searialData;
            batchNo = batchData;
            listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);

        } else {
            Utils.isLogError(TAG, "读取批次流水号", false);
            listener.readBatchNoAndSerailNoFail();
        }
    }

}
