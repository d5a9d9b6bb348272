/*
 * Uses an Itron BLECommandController to open a Bluetooth device, read its terminal number as the
 * serial number and compute MACs. The controller is built in the constructor with a MyListener
 * that only logs events. StartReElecSign stores the request and calls startOpenDev, which connects
 * and reads device info on a worker thread before handing over to the base class's checkSn(). MAC
 * calculation is a direct call on the caller's thread; failures at every step are reported through
 * reElecSignInterface.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;

import java.io.UnsupportedEncodingException;

public class ReElecSignItronService extends BaseReElecSignService {
    private MyListener mListener;
    private BLECommandController controller;


    /**
     * The controller exists from construction on, so every other method can use it right away.
     */
    public ReElecSignItronService(Context context, ReElecSignInterface reElecSignInterface) {
        super(context, reElecSignInterface);
        mListener = new MyListener();
        controller = OApplication.ItronInit(context, mListener);
    }

    /**
     * Converts the hex input to bytes, asks the device for a MAC and decodes Return_PSAMMAC as
     * ASCII; it returns null and reports failure when there is no result.
     */
    @Override
    public String generateMacWithPos(String macXORSource) {
        String s = null;
        byte[] data = Util.HexToBin(macXORSource);
        // The MAC comes back in the CommandReturn of this call, not through the listener.
        CommandReturn cmdret = controller.Get_MAC(0, 1, null, data);
        if (cmdret != null && cmdret.Return_PSAMMAC != null) {
            try {
                mac = new String(cmdret.Return_PSAMMAC, "ASCII");
            } catch (UnsupportedEncodingException e) {
                Utils.isLogError("PosDevice.reElec", "计算Mac异常：" + Log.getStackTraceString(e), false);
                reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + ",获取Mac异常");
            }
            Utils.isLogDebug("PosDevice.reElec", "*************MAC*************", false);
            Utils.isLogDebug("PosDevice.reElec", "MAC计算数据：" + macXORSource, false);
            Utils.isLogDebug("PosDevice.reElec", "MAC计算结果：" + mac, false);
            Utils.isLogDebug("PosDevice.reElec", "*************MAC*************", false);
            // Assigned even when the decode above failed; mac then keeps whatever value it already
            // had.
            s = mac;
        } else {
            Utils.isLogError("PosDevice.reElec", "计算Mac失败", false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + ",计算Mac失败");
        }

        return s;
    }

    @Override
    public void StartReElecSign(DevInfo chooseDevice, String signSn) {
        this.signSn = signSn;
        this.chooseDevice = chooseDevice;
        startOpenDev();
    }


    /**
     * Runs the connect and the serial read on one worker thread; connect failures are reported as
     * a failed SN check.
     */
    public void startOpenDev() {
        new Thread() {
            public void run() {

                controller.setConectStyle(true);//蓝牙设备连接方式
                // A return value of 0 means the device opened; any other code is logged and
                // reported.
                int ret = controller.openDevice(chooseDevice.getId());
                if (ret == 0) {
                    Utils.isLogInfo("PosDevice.reElec", "设备连接成功", false);
                    getDeviceInfo();
                } else {
                    Utils.isLogError("PosDevice.reElec", "设备连接失败：" + ret, false);
                    reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
                }
            }
        }.start();
    }

    /**
     * Runs on the startOpenDev worker thread after a successful connect.
     */
    private void getDeviceInfo() {

        CommandReturn returnDa = controller.getTerminalTypeReNew();
        if (returnDa.Return_Result == 0) {//返回数据
            // When terminalNum is null, neither checkSn() nor a failure callback runs.
            if (returnDa.terminalNum != null) {//终端号
                try {
                    sn = new String(returnDa.terminalNum, "ASCII");
                    Utils.isLogInfo("PosDevice.reElec", "设备Sn：" + sn, false);
                    checkSn();
                } catch (UnsupportedEncodingException e) {
                    Utils.isLogError("PosDevice.reElec", "Sn转化异常：" + Log.getStackTraceString(e), false);
                    reElecSignInterface.checkSn(false, "Sn获取异常");
                }
            }
        } else {
            Utils.isLogError("PosDevice.reElec", "获取设备信息失败：" + returnDa.Return_Result, false);
            reElecSignInterface.checkSn(false, "Sn获取失败");
        }
    }

    //伊创通设备监听器
    class MyListener implements CommunicationListener {

        @Override
        public void onShowMessage(String msg) {

        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (errorCode == -2) {//连接断开
                Utils.isLogInfo("PosDevice.reElec", "设备断开", false);
            }
        }

        //插卡
        @Override
        public void onWaitingcard() {
            Utils.isLogInfo("PosDevice.reElec", "onWaitingcard", false);
        }

        //等待输入密码
        @Override
        public void onWaitingPin() {
            Utils.isLogInfo("PosDevice.reElec", "onWaitingPin", false);
        }

        //等待用户按键
        @Override
        public void onWaitingOper() {
            Utils.isLogInfo("PosDevice.reElec", "onWaitingOper", false);
        }

        @Override
        public void onNfcSwipingcard() {
            Utils.isLogInfo("PosDevice.reElec", "onNfcSwipingcard", false);
        }

        //IC卡 初步探测.
        @Override
        public void onICWaitingOper() {
            Utils.isLogInfo("PosDevice.reElec", "onICWaitingOper", false);
        }

        @Override
        public void onTimeout() {
            Utils.isLogInfo("PosDevice.reElec", "onTimeout", false);
        }

        @Override
        public void onUploadOfflineTradeRecord(int code, String str) {
            Utils.isLogInfo("PosDevice.reElec", "onUploadOfflineTradeRecord", false);
        }


        @Override
        public void onQueryIcRecord(int code, String str) {
            Utils.isLogInfo("PosDevice.reElec", "onQueryIcRecord", false);
        }

        @Override
        public void onRemoveCard(int code, String str) {
            Utils.isLogInfo("PosDevice.reElec", "onRemoveCard", false);
        }
    }

    /**
     * Re-initialises the controller, starts the disconnect on a background thread and reports
     * closure at once without waiting for it to finish; nothing happens if the device is not
     * connected.
     */
    @Override
    public void close(String deviceId) {
        controller = OApplication.ItronInit(context, mListener);
        if (controller.isConnected()) {
            new Thread() {
                public void run() {
                    controller.disconnectDevice(deviceId);
                }
            }.start();
            reElecSignInterface.closeDev();
        }
    }

    /**
     * Nothing to prepare, because the constructor already built the controller.
     */
    @Override
    public void buildElecSignDataInit() {

    }
}
