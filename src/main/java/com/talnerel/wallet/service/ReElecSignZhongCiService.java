/*
 * Runs the re-sign flow against a terminal reached through SDJHandler. StartReElecSign stores the
 * sign serial and device, registers this object as the handler's listener and connects on a
 * background thread. The handler then calls back: connectSucceed asks for the serial number,
 * onReturnSN stores it and hands over to the inherited checkSn, and generateMacWithPos later asks
 * the terminal for a MAC. Each failing step reports through reElecSignInterface. The shared sdjh
 * field is set before the listener is registered, so the callbacks can use it.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.util.Utils;
import com.szzcs.activity.SDJHandler;
import com.szzcs.activity.SDJListener;
import com.szzcs.activity.Swipe_Type;

import java.util.List;

/**
 * 中磁实现重写签
 *
 */
public class ReElecSignZhongCiService extends BaseReElecSignService implements SDJListener {

    private static final String TAG = "PosDevice.reElec";

    private SDJHandler sdjh;

    public ReElecSignZhongCiService(Context context, ReElecSignInterface reElecSignInterface) {
        super(context, reElecSignInterface);
    }

    @Override
    public String generateMacWithPos(String source) {// 向终端要MAC
        try {
            // The inherited mac field holds the upper-cased result. Any exception from the
            // terminal call or the upper-casing goes to the catch, which reports a failed re-sign
            // and returns null, so callers must handle null.
            mac = sdjh.generateMac(source);
            mac = mac.toUpperCase();
            Utils.isLogInfo(TAG, "mac = " + mac, false);
            return mac;
        } catch (Exception e) {
            Utils.isLogError(TAG, "计算Mac失败:" + Log.getStackTraceString(e), false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + ",获取Mac异常");
            return null;
        }
    }

    @Override
    public void StartReElecSign(DevInfo chooseDevice, String signSn) {
        this.signSn = signSn;
        // The listener is registered before connecting so that connectSucceed or connectFailed
        // reaches this instance.
        sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
        this.chooseDevice = chooseDevice;
        startOpenDev();
    }

    private void startOpenDev() {
        try {
            // connect runs on its own thread, and its outcome arrives through connectSucceed or
            // connectFailed. The catch covers only creating and starting the thread, not
            // exceptions thrown inside connect.
            new Thread(new Runnable() {
                public void run() {
                    sdjh.connect(chooseDevice.getId());
                }
            }).start();
        } catch (Exception e) {
            Utils.isLogError(TAG, "startOpenDev.error:" + Log.getStackTraceString(e), false);
            reElecSignInterface.checkSn(false,"连接设备异常");
        }
    }

    /**
     * 关闭设备
     */
    @Override
    public void close(String deviceId) {
        sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
        try {
            Utils.isLogInfo(TAG, "toCloseDev()", false);
            // When connected, closeDev is left to the disConnected callback that follows
            // disconnect. Otherwise closeDev is called here directly.
            if (null != sdjh && sdjh.isConnect()) {
                Utils.isLogInfo(TAG, "toCloseDev()_1", false);
                sdjh.disconnect();

            } else {
                reElecSignInterface.closeDev();
                Utils.isLogInfo(TAG, "toCloseDev()_2", false);

            }
        } catch (Exception e) {
            Utils.isLogError(TAG, "关闭设备异常:" + Log.getStackTraceString(e), false);
            reElecSignInterface.closeDev();
        }
    }


    @Override
    public void buildElecSignDataInit() {
        sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
    }

    /**
     * Card-reading, discovery and firmware-update callbacks play no part in this flow and stay
     * empty.
     */
    @Override
    public void onReturnCardData(Swipe_Type swipe_type, String s, String s1, String s2, String s3, String s4) {

    }

    @Override
    public void onReturnDicoveryDevice(List<BluetoothDevice> list) {

    }

    @Override
    public void readCardTimeOut() {

    }

    @Override
    public void disConnected() {
        Utils.isLogInfo(TAG, "设备连接断开", false);
        reElecSignInterface.closeDev();
        // The handler is destroyed only after the caller has been told the device is closed.
        sdjh.onDestroy();
    }

    @Override
    public void connectSucceed() {
        Utils.isLogInfo(TAG, "连接设备成功", false);
        // The serial number comes back asynchronously in onReturnSN.
        sdjh.getSN();
    }

    @Override
    public void connectFailed() {
        Utils.isLogError(TAG, "连接设备失败", false);
        reElecSignInterface.checkSn(false, context.getString(R.string.unable_to_connect_device));
    }

    @Override
    public void onReturnSN(String sn) {
        Utils.isLogInfo(TAG, "sn: " + sn, false);
        // An empty serial counts as failure. The log then prints the previously stored this.sn,
        // because the new value is not assigned.
        if (!sn.isEmpty()) {
            this.sn = sn;
            checkSn();
        } else {
            Utils.isLogError(TAG, "sn获取失败:" + this.sn, false);
            reElecSignInterface.checkSn(false,"Sn获取失败");
        }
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

}
