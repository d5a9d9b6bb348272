/*
 * Adapts a reader driven through DeviceApi to PosDeviceManager and forwards results to
 * PosResultListener. init creates the DeviceApi and registers this object as its delegate, so
 * connect and disconnect outcomes arrive later in onConnectedDevice and onDisconnectedDevice. Most
 * other calls run synchronously and report before returning. The index field is shared by the AID
 * and public-key loops: a clear resets it to zero and each successful add advances it, so a clear
 * must precede the matching add sequence.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.Utils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.util.HashMap;

public class TianYuManager implements PosDeviceManager, IDeviceDelegate {
    private static final String TAG = "TianYuManager";
    private Context context;
    private PosResultListener listener;
    private DeviceApi deviceApi;
    /**
     * Position of the next entry to load from AppConfig.LANDI_AID or AppConfig.LANDI_PUBLIC_KEY.
     */
    private int index = 0;
    private boolean result;
    private String pinKey;
    private String macKey;
    private String batchNo;
    private String systemTrackingNumber;

    /**
     * 实现类开放构造函数
     * @param context
     * @param listener
     */
    public TianYuManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void init() {
        deviceApi = new DeviceApi(context);
        deviceApi.setDelegate(this);
    }

    @Override
    public boolean isConnect() {
        return false;
    }

    @Override
    public void disconnect() {
        new Thread() {
            @Override
            public void run() {
                deviceApi.cancel();
                deviceApi.disconnectDevice();
            }
        }.start();
    }

    @Override
    public void cancel() {
        deviceApi.cancel();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A Looper is prepared on this worker thread before the device API is
                    // initialised. The connection result comes through onConnectedDevice, and this
                    // block reports only exceptions.
                    Looper.prepare();
                    deviceApi.initDevice("BlueToothDevice");
                    deviceApi.connectDevice(chooseDevice.getId());
                } catch (Exception e) {
                    listener.catchException("连接设备异常", Log.getStackTraceString(e));
                }
            }
        }.start();
    }

    @Override
    public void getSn() {
        try {
            String sn = deviceApi.getDeviceSN();
            listener.getSnSuccess(sn);
        } catch (Exception e) {
            listener.getSnFail();
            listener.catchException("获取Sn异常：", Log.getStackTraceString(e));
        }
    }

    @Override
    public void readBatchNoAndSerailNo() {
        result = false;
        String bret = deviceApi.getBatchAndFlow();
        // Twelve F characters, in either case, are taken to mean nothing is stored. In that case
        // 000001000001 is written and then read back.
        if ("FFFFFFFFFFFF".equals(bret) || "FFFFFFFFFFFF".toLowerCase().equals(bret)) {
            result = deviceApi.updateBatchAndFlow("000001" + "000001");
            if (result) {
                bret = deviceApi.getBatchAndFlow();
            } else {
                listener.readBatchNoAndSerailNoFail();
                return;
            }
        }
        // The first six characters are the batch number and the remainder is the serial number.
        batchNo = bret.substring(0, 6);
        systemTrackingNumber = bret.substring(6, bret.length());
        listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
    }

    @Override
    public void writeBatchNoAndSerailNo(String BatchNo, String SerailNo) {
        try {
            // 流水号是需要累加的
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
            // The serial was advanced by one before this write. For example, SerailNo 000009 gives
            // 10 for formatting, and the result is appended to the unchanged batch.
            result = deviceApi.updateBatchAndFlow(BatchNo + systemTrackingNumber);
            if (result) {
                listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
            } else {
                listener.writeBatchNoAndSerailNoFail();
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "更新流水号异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }
    }

    @Override
    public void loadMainKey(String masterKey) {
        byte[] mk = Utils.keyProcess(masterKey);
        result = deviceApi.updateMainKey(mk);
        if (result) {
            listener.loadMainKeySuccess();
        } else {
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
        // Needs at least 48 characters. The two substrings together are characters 0–24 for the
        // PIN key, and characters 24–48 form the MAC key.
        pinKey = pinMacKey.substring(0, 16) + pinMacKey.substring(16, 24);
        macKey = pinMacKey.substring(24, 40) + pinMacKey.substring(40, 48);
        // Only elements 1 and 2 of the returned array are checked. On success the flow moves
        // straight to clearAids, so the listener hears clearAIDsSuccess or clearAIDsFail rather
        // than a key-load success.
        boolean[] result = deviceApi.updateWorkingKey(null, pinKey, macKey);
        if (result[1] && result[2]) {
            clearAids();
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
    public void clearAids() {
        result = deviceApi.clearAID();
        if (result) {
            // Resetting index makes the next addAid run start from the first AID.
            index = 0;
            listener.clearAIDsSuccess();
        } else {
            listener.clearAIDsFail();
        }
    }

    @Override
    public void addAid() {
        // Loads one AID per call and recurses on success until index reaches the array length, so
        // a three-entry array gives three nested calls and one addAIDsSuccess. The first failure
        // ends the run with index left at the failed entry.
        result = deviceApi.updateAID(AppConfig.LANDI_AID[index]);
        if (result) {
            index++;
            if (index >= AppConfig.LANDI_AID.length) {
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
        result = deviceApi.clearRID();
        if (result) {
            index = 0;
            listener.clearPublicKeySuccess();
        } else {
            listener.clearPublicKeyFail();
        }
    }

    @Override
    public void addPubKey() {
        // Walks AppConfig.LANDI_PUBLIC_KEY with the same recursion and shared index as addAid.
        result = deviceApi.updateAID(AppConfig.LANDI_PUBLIC_KEY[index]);
        if (result) {
            index++;
            if (index >= AppConfig.LANDI_PUBLIC_KEY.length) {
                listener.addPublicKeySuccess();
            } else {
                addPubKey();
            }
        } else {
            listener.addPublicKeyFail();
        }
    }

    @Override
    public void onConnectedDevice(boolean isSuccess) {
        // The only place where the outcome of connectDevice reaches the listener.
        if (isSuccess) {
            listener.connectResuleSuccess();
        } else {
            listener.connectResultFail();
        }
    }

    @Override
    public void onDisconnectedDevice(boolean isSuccess) {
        // Only successful disconnects are forwarded; a false result produces no callback.
        if (isSuccess) {
            listener.disConnectSuccess();
        }
    }

    @Override
    public void onUpdateWorkingKey(boolean[] results) {

    }

    @Override
    public void onGetMacWithMKIndex(byte[] mac) {

    }

    @Override
    public void onReadCard(HashMap data) {

    }

    @Override
    public void onWaitingcard() {

    }

    @Override
    public void onReadCardData(HashMap data) {

    }

    @Override
    public void onDownGradeTransaction(HashMap data) {

    }

    @Override
    public void onUpdateMainKey(boolean isSuccess) {
    }
}
