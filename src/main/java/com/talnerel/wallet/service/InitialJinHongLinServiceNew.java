/*
 * Drives one Bluetooth POS terminal through its initialisation sequence, in which each library
 * callback on this object starts the next step. The order is: connect, read the serial number,
 * load the master key, read and then write back the batch and tracking numbers, build sign-in
 * data, load the working keys, and finally save the terminal. The fields set along the way
 * (identifier, sn, batchNo, systemTrackingNumber, pinKey, macKey) carry state between callbacks.
 * Any failed step reports failure through initialInterface and the sequence stops there.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <b>功能描述：金宏林pos蓝牙初始化</b><br>
 */
public class InitialJinHongLinServiceNew extends BaseInitialService implements BlueStateListenerCallback {


    /**
     * Created in ExtraInit with this object as the listener; every device call and callback below
     * depends on it being set first.
     */
    private BluetoothCommmanager bluetoothComm = null;

    /**
     * Filled in step by step by the callbacks and read by onSuccess when the record is saved.
     */
    private String identifier, sn, name;
    private String batchNo, systemTrackingNumber;
    /**
     * Filled by setWorkKey; the checksum fields are kept but are not passed on by anything shown
     * here.
     */
    private String pinKey, wkeyChecksum_pin, macKey, wkeyChecksum_mac;

    /**
     * Entry point: it gets the communication manager with this object as callback receiver, then
     * starts connecting.
     */
    @Override
    public void ExtraInit() {
        //初始化蓝牙!
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        startOpenDev();
    }

    /**
     * 开始打开设备
     */
    @Override
    public void startOpenDev() {
        // Connecting runs on a separate thread; an exception there, such as chooseDevice being
        // null, is reported as an initialisation failure.
        new Thread() {
            @Override
            public void run() {
                try {
                    identifier = chooseDevice.getId();
                    name = chooseDevice.getName();
                    bluetoothComm.connect(identifier);
                } catch (Exception e) {
                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                }
            }

            ;
        }.start();

    }


    @Override
    public void injectMasterKey() {
        // The master key hex string becomes raw bytes before loading; onLoadMasterKeySucc receives
        // the result.
        byte[] sendBuf = Utils.hexStr2Bytes(getMasterKey());
        bluetoothComm.loadMainKey(sendBuf);
    }

    /**
     * 开始签到
     */
    @Override
    public void startSignIn() {
        Utils.isLogInfo("PosDevice.Initial", "读取批次流水号", false);
        // The result arrives in getGetSucess, which stores both numbers before calling
        // updateSysNoToPOS.
        bluetoothComm.readBatchNoAndSerailNo();
    }

    /**
     * 更新终端的流水号
     */
    @Override
    public void updateSysNoToPOS() {
        try {
            Utils.isLogInfo("PosDevice.Initial", "更新批次流水号", false);
            // The tracking number read from the terminal is advanced by one before it is written
            // back, so "000123" is parsed to 123 and 124 is sent to the formatter; a null or
            // non-numeric value throws and is reported as failure.
            systemTrackingNumber = Utils.formatSystemTrackingNo((Integer.parseInt(systemTrackingNumber) + 1));
            bluetoothComm.writeBatchNo(batchNo, systemTrackingNumber);
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "updateSysNoToPOS.error:" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Expects at least 48 characters, or substring throws. Chars 0–23 become pinKey (16 key plus 8
     * check), 16–23 its checksum; chars 24–47 become macKey, 40–47 its checksum.
     */
    @Override
    public void setWorkKey(String pinmackey) {
        //拆分工作密钥及校验值!
        pinKey = pinmackey.substring(0, 16) + pinmackey.substring(16, 24);
        wkeyChecksum_pin = pinmackey.substring(16, 24);

        macKey = pinmackey.substring(24, 40) + pinmackey.substring(40, 48);
        wkeyChecksum_mac = pinmackey.substring(40, 48);
    }

    @Override
    public void injectWorkingKeyPin() {
        //注入工作密钥!
        bluetoothComm.loadMacKey(pinKey, macKey);
    }

    @Override
    public void onSuccess() {
        //初始化完成，保存信息到数据库!
        Pos posObj = new Pos();
        // Called with the current user id and merchant code before the new record, marked
        // connected with 1, is added.
        posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));

        Pos mypos = new Pos();
        mypos.setIdentifier(identifier);
        mypos.setUsername(SaveInfoUtil.getUserId(context));
        mypos.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
        mypos.setDeviceType(deviceType);
        mypos.setName(name);
        mypos.setSn(sn);
        mypos.setMasterKey(getMasterKey());
        mypos.setPosCati(getPosCati());
        mypos.setShopNo(getShopNo());
        mypos.setBatchNo(batchNo);
        mypos.setSystemTrackingNumber(systemTrackingNumber);
        mypos.setPinKey(pinKey);
        mypos.setMacKey(macKey);
        mypos.setIsConnect(1);
        mypos.setInitialTime(formatCurrentTime());
        mypos.addToDataBase(context);

        // Success is reported only after the record has been written to the database.
        initialInterface.initial(true, context.getString(R.string.initial_succ));
    }

    @Override
    public void toCloseDev(Context context, InitialInterface initialInterface) {
        // Replaces the stored context and listener with the ones passed in. If ExtraInit never
        // ran, bluetoothComm is null and the exception is only logged, so closeDev is not reached.
        this.context = context;
        this.initialInterface = initialInterface;
        try {
            Utils.isLogInfo("PosDevice.Initial", "toCloseDev()", false);
            //关闭设备!
            bluetoothComm.disconnect();
            initialInterface.closeDev();
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "toCloseDev.error:" + Log.getStackTraceString(e), false);
        }
    }

    @Override
    public void onBluetoothConected() {
        bluetoothComm.getSN();
    }

    @Override
    public void onDeviceInfo(Map<String, String> deviceInfo) {
        // Takes the first entry keyed exactly "SN". If there is none, sn keeps its earlier value,
        // which is null on a first run and therefore leads to failure.
        Set set = deviceInfo.entrySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iter.next();
            if ("SN".equals(entry.getKey())) {
                sn = entry.getValue();
                break;
            }
        }

        Utils.isLogInfo("PosDevice.Initial", "sn获取成功:" + sn, false);
        if (sn != null && !sn.isEmpty()) {
            // A non-empty serial number is handed to updateArgs in the base class; the sequence
            // continues from there.
            updateArgs(sn);
        } else {
            Utils.isLogError("PosDevice.Initial", "sn获取失败:" + sn, false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    @Override
    public void onLoadMasterKeySucc(Boolean isSucess) {
        if (isSucess) {
            Utils.isLogInfo("PosDevice.Initial", "主密钥设置成功", false);
            startSignIn();
        } else {
            Utils.isLogError("PosDevice.Initial", "主密钥设置失败", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    @Override
    public void getGetSucess(boolean isSucess, String batchData, String searialData) {
        if (isSucess) {
            Utils.isLogInfo("PosDevice.Initial", "批次号：" + batchData.toString() + ",流水号：" + searialData.toString(), false);
            systemTrackingNumber = searialData;
            batchNo = batchData;
            updateSysNoToPOS();
        } else {
            Utils.isLogError("PosDevice.Initial", "读取批次流水号", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }


    @Override
    public void onSetSucc(Boolean isSucess) {
        if (isSucess) {
            Utils.isLogInfo("PosDevice.Initial", "批次流水号写入成功", false);
            // buildSigninData runs on its own thread, so this callback returns before the sign-in
            // data is built.
            new Thread() {
                @Override
                public void run() {
                    buildSigninData(systemTrackingNumber, batchNo);
                }
            }.start();
        } else {
            Utils.isLogError("PosDevice.Initial", "批次流水号写入失败", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    @Override
    public void onLoadWorkKeySucc(Boolean isSucess) {
        if (isSucess) {
            Utils.isLogInfo("PosDevice.Initial", "工作密钥设置成功", false);
            // Loading the working keys is the last device step, so success here finishes
            // initialisation.
            onSuccess();
        } else {
            Utils.isLogError("PosDevice.Initial", "工作密钥设置失败", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> arrayList) {

    }

    @Override
    public void onBluetoothDisconnected() {
        // Resources are released on disconnect whatever stage the sequence had reached.
        bluetoothComm.closeResource();
    }

    @Override
    public void onError(int nReuslt, String MsgData) {
        // Errors are only logged here; initialInterface is not told, so the sequence is not ended
        // by this callback.
        Utils.isLogError("PosDevice.Initial", "PosDevice.Initial -> 错误:" + nReuslt + ":" + MsgData, false);
    }

    /**
     * This and the other empty callbacks below are ignored during initialisation.
     */
    @Override
    public void onTimeout() {

    }

    @Override
    public void getMacSucess(String s) {

    }


    @Override
    public void onScanTimeout() {

    }

    @Override
    public void onBluetoothIng() {

    }

    @Override
    public void onBluetoothConectedFail() {

    }

    @Override
    public void swipCardSucess(String s) {

    }

    @Override
    public void onReadCardData(Map map) {

    }

    @Override
    public void onDetectIC() {

    }

    @Override
    public void swipPinSucess(String s) {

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
}
