/*
 * Works with a JHL Bluetooth device through BluetoothCommmanager, with this class itself
 * registered as the callback. StartReElecSign connects, onBluetoothConected then requests the SN,
 * and onDeviceInfo extracts it and calls the base class's checkSn(). For a MAC, generateMacWithPos
 * starts generateMac on a worker thread and polls mac, which is filled in when the library calls
 * getMacSucess. Connection errors and failures become failed SN checks, and a disconnect releases
 * resources and reports closure.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReElecSignJHLService extends BaseReElecSignService implements BlueStateListenerCallback {
    private BluetoothCommmanager bluetoothComm = null;

    public ReElecSignJHLService(Context context, ReElecSignInterface reElecSignInterface) {
        super(context, reElecSignInterface);
    }

    /**
     * Blocks the caller for up to about 10.2 seconds, 51 polls of 200 ms, until getMacSucess sets
     * mac.
     */
    @Override
    public String generateMacWithPos(final String macXORSource) {
        Utils.isLogInfo("PosDevice.reElec", "generateMacWithPos -> macXORSource:" + macXORSource.toString(), false);
        // Cleared first so that a MAC from an earlier call does not end the wait early.
        mac = null;
        try {
            Runnable calcMacRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        bluetoothComm.generateMac(macXORSource);
                    } catch (Exception e) {
                        Utils.isLogError("PosDevice.reElec", "generateMacWithPos.error:" + Log.getStackTraceString(e), false);
                        reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + ",获取Mac异常");
                    }
                }
            };
            new Thread(calcMacRunnable).start();

            for (int i = 0; i <= 50; i++) {
                Thread.sleep(200);
                if (mac != null) {
                    break;
                }
            }
            // On timeout mac is still null, so this throws; the catch reports the failure and the
            // method returns null.
            mac = mac.toUpperCase();
            Utils.isLogInfo("PosDevice.reElec", "generateMacWithPos -> mac:" + mac, false);
            return mac;
        } catch (Exception e) {
            Utils.isLogError("PosDevice.reElec", "计算Mac失败:" + Log.getStackTraceString(e), false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + ",获取Mac异常");
        }
        return null;
    }

    /**
     * The instance is fetched with this as its callback, so connect results arrive in
     * onBluetoothConected or onBluetoothConectedFail.
     */
    @Override
    public void StartReElecSign(final DevInfo chooseDevice, String signSn) {
        this.signSn = signSn;
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        bluetoothComm.connect(chooseDevice.getId());
    }

    @Override
    public void close(String deviceId) {
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        bluetoothComm.disconnect();
    }

    /**
     * Binds to the manager without connecting, so that later MAC requests have an instance.
     */
    @Override
    public void buildElecSignDataInit() {
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
    }

    /**
     * Scans the entries for the key "SN" and stops at the first match; for example, {"SN":"A1"}
     * sets sn to "A1" and calls checkSn(). Without that key sn keeps its earlier value.
     */
    @Override
    public void onDeviceInfo(Map<String, String> map) {
        Set set = map.entrySet();
        Map.Entry mEntry;
        for (Iterator iterators = set.iterator(); iterators.hasNext(); ) {
            mEntry = (Map.Entry) iterators.next();
            if ("SN".equals(mEntry.getKey())) {
                sn = (String) mEntry.getValue();
                break;
            }
        }
        Utils.isLogInfo("PosDevice.reElec", "sn获取成功:" + sn, false);
        // An empty serial number is reported as a failed check instead of being checked.
        if (!sn.isEmpty()) {
            checkSn();
        } else {
            Utils.isLogError("PosDevice.reElec", "sn获取失败:" + sn, false);
            this.reElecSignInterface.checkSn(false, "Sn获取失败");
        }
    }

    /**
     * Requesting the SN only after the link is up; the answer arrives in onDeviceInfo.
     */
    @Override
    public void onBluetoothConected() {
        bluetoothComm.getSN();
    }

    @Override
    public void onBluetoothDisconnected() {
        bluetoothComm.closeResource();
        reElecSignInterface.closeDev();
    }


    @Override
    public void onError(int nReuslt, String MsgData) {
        Utils.isLogError("PosDevice.reElec", "onError" + nReuslt + ":" + MsgData, false);
        reElecSignInterface.checkSn(false, MsgData);
    }

    @Override
    public void onBluetoothConectedFail() {
        Utils.isLogError("PosDevice.reElec", "onBluetoothConectedFail", false);
        reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
    }

    @Override
    public void getGetSucess(boolean b, String s, String s1) {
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


    /**
     * Called by the library after generateMac; writing mac here ends the polling loop in
     * generateMacWithPos.
     */
    @Override
    public void getMacSucess(String macdata) {
        mac = macdata;
    }

    @Override
    public void onLoadWorkKeySucc(Boolean arg0) {

    }

    @Override
    public void onLoadMasterKeySucc(Boolean arg0) {

    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> arg0) {

    }

    @Override
    public void onReadCardData(Map arg0) {

    }

    @Override
    public void onSetSucc(Boolean arg0) {

    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void swipCardSucess(String s) {

    }

    @Override
    public void swipPinSucess(String s) {

    }
}
