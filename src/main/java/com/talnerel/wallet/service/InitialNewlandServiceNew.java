/*
 * Connects a card-reader device, loads its keys and records it as the user's connected POS, as a
 * chain of steps where each one calls the next only on success. startOpenDev builds the controller
 * and connects on a background thread, which then reads the serial number on another thread and
 * passes it to updateArgs. injectMasterKey leads into startSignIn and updateSysNoToPOS, which
 * read, seed or increment the stored batch and serial and start buildSigninData. setWorkKey must
 * run before injectWorkingKeyPin, which leads to injectWorkingKeyMac and onSuccess. Every failure
 * reports through initialInterface with a coded suffix and stops the chain, and the key, serial
 * and batch fields carry state between steps.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.ISOUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

/**
 * 新大陆
 * 设备初始化流程代码
 * 1、连接设备;
 * 2、获取设备SN;
 * 3、injectMasterKey;
 * 4、POS signIn
 * 5、注入Pin工作密钥;
 * 6、注入Mac工作密钥;
 */

public class InitialNewlandServiceNew extends BaseInitialService {

    private static final int TAG_BATCHNO = 1;
    private static final int TAG_SERIALNO = 2;
    /**
     * Set by setWorkKey: each holds 24 hex characters, the first 16 being key data and the last 8
     * the check value.
     */
    private String pinKey;
    private String macKey;
    private String sn;
    private String name;
    /**
     * batchNo is the first six characters of the stored batch and serial string, and
     * systemTrackingNumber is the rest.
     */
    private String batchNo;
    private String systemTrackingNumber;
    /**
     * Reused to hold the outcome of whichever write step ran last.
     */
    private boolean result;
    private DeviceEventListener<ConnectionCloseEvent> deviceEventListener;
    private String identifier;
    /**
     * Every device call goes through this, so startOpenDev must run before any other step.
     */
    private DeviceController controller;

    @Override
    public void ExtraInit() {
        // Built first because startOpenDev passes it into the controller factory.
        deviceEventListener = new MyDeviceEventListener();
        startOpenDev();
    }

    @Override
    public void startOpenDev() {
        identifier = chooseDevice.getId();
        name = chooseDevice.getName();
        try {
            // Only a failure here or in starting the thread gives 0x2 from this catch; connection
            // errors surface later in connectDevice.
            controller = OApplication.getNewLandInstance(context, NLDeviceType.ME30, chooseDevice.getId(), deviceEventListener);
            connectDevice();
        } catch (Exception e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x2)");
            Utils.isLogError("PosDevice.Initial", "设备连接异常：" + Log.getStackTraceString(e), false);
        }
    }

    private void getDeviceSn() {
        new Thread() {
            @Override
            public void run() {
                try {
                /**KSN为十六进制格式，需要转换为字符串格式**/
                    DeviceInfo deviceInfo = controller.getDeviceInfo();
                    sn = deviceInfo.getKSN();
                    sn = Utils.convertHexToString(sn);
                    Utils.isLogInfo("PosDevice.Initial", "获取SN成功：" + sn, false);
                    // An empty serial number stops with 0x4, while any exception from reading or
                    // converting it gives 0x3.
                    if (!sn.isEmpty()) {
                        updateArgs(sn);
                    } else {
                        Utils.isLogError("PosDevice.Initial", "sn获取失败:" + sn, false);
                        initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x4)");
                    }
                } catch (Exception e) {
                    Utils.isLogError("PosDevice.Initial", "获取设备信息异常：" + Log.getStackTraceString(e), false);
                    initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x3)");
                }
            }
        }.start();
    }

    @Override
    public void injectMasterKey() {
        // The first 16 hex characters (8 bytes) are doubled into 32 hex characters of key data,
        // and the rest is the check value; a 24-character key gives 16 data bytes and a 4-byte
        // check value. These substrings sit outside the try, so a key shorter than 16 characters
        // throws to the caller.
        String MAINKEY_DATA = getMasterKey().substring(0, 16) + getMasterKey().substring(0, 16);  //数据
        String MAINKEY_DATA_CV = getMasterKey().substring(16, getMasterKey().length()); //校验值

        Utils.isLogInfo("PosDevice.Initial", "MAINKEY_DATA_CV = " + MAINKEY_DATA_CV, false);
        try {
            controller.loadMainKeyByMK(ISOUtils.hex2byte(MAINKEY_DATA),
                    ISOUtils.hex2byte(MAINKEY_DATA_CV));
            Utils.isLogInfo("PosDevice.Initial", "*************************************************************", false);
            Utils.isLogInfo("PosDevice.Initial", "主密钥注入成功(检验值：" + MAINKEY_DATA_CV + ")", false);
            Utils.isLogInfo("PosDevice.Initial", "*************************************************************", false);
            // Sign-in starts only after the main key loads without an exception.
            startSignIn();
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "注入主密钥异常：" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x5)");
        }
    }

    @Override
    public void startSignIn() {
        String bret;
        try {
            // An IllegalStateException means the read failed, which is kept apart from null,
            // meaning nothing is stored.
            bret = getBatchAndSer();
        } catch (IllegalStateException e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x6)");
            return;
        }
        // With nothing stored, the device is seeded with batch 000001 and serial 000001;
        // updateSysNoToPOS then raises the serial to 2 before sign-in.
        if (bret == null) {
            String batchSystemNo = "000001000001";
            result = importBatchAndSer(batchSystemNo);
            if (!result) { //批次流水设置失败
                initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x6)");
                return;
            }
            bret = batchSystemNo;
        }
        // The stored value must have at least six characters, or substring throws outside any try.
        batchNo = bret.substring(0, 6);
        systemTrackingNumber = bret.substring(6, bret.length());
        //流水号加一后签到
        updateSysNoToPOS();
    }

    private String getBatchAndSer() {
        String s;
        try {
            // The same parameter slot that importBatchAndSer writes; the bytes are decoded with
            // the platform default charset.
            byte[] value = controller.getParam(3);
            if (value == null) s = null;
            else s = new String(value);

        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "获取批次流水异常：" + Log.getStackTraceString(e), false);
            throw new IllegalStateException(e);
        }
        return s;
    }

    @Override
    public void updateSysNoToPOS() {
        try {
            // A stored serial of "000123" becomes 124 and is re-formatted by
            // formatSystemTrackingNo; a non-numeric serial throws NumberFormatException and ends
            // in 0x6.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            String batchSystemNo = batchNo + systemTrackingNumber;
            // The incremented value is written back before sign-in, so the device keeps it even if
            // sign-in later fails.
            result = importBatchAndSer(batchSystemNo);
            if (!result) { //批次流水设置失败
                initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x6)");
                return;
            }
            // Exceptions inside buildSigninData happen on this new thread and are not caught by
            // the surrounding try.
            new Thread() {
                @Override
                public void run() {
                    buildSigninData(systemTrackingNumber,batchNo);
                }
            }.start();
        } catch (Exception e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x6)");
        }
    }

    /**
     * Returns false instead of throwing, and every caller turns false into failure 0x6.
     */
    private boolean importBatchAndSer(String batchNoAndSerialNo) {
        boolean z = false;
        try {
            byte[] value = batchNoAndSerialNo.getBytes();
            controller.setParam(3, value);
            z = true;
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "设置批次流水异常：" + Log.getStackTraceString(e), false);
        }
        return z;
    }

    @Override
    public void setWorkKey(String pinmackey) {
        // Needs at least 48 characters: 0 to 23 are the PIN key and 24 to 47 are the MAC key, and
        // a shorter string throws to the caller. The logged values are only the check-value parts.
        pinKey = pinmackey.substring(0, 24);
        macKey = pinmackey.substring(24, 48);
        Utils.isLogInfo("PosDevice.Initial", "****************工作密钥*****************", false);
        Utils.isLogInfo("PosDevice.Initial", "pinKey CV = " + pinKey.substring(16), false);
        Utils.isLogInfo("PosDevice.Initial", "macKey CV = " + macKey.substring(16), false);
        Utils.isLogInfo("PosDevice.Initial", "****************工作密钥*****************", false);
    }

    @Override
    public void injectWorkingKeyPin() {
        Utils.isLogInfo("PosDevice.Initial", "注入Pin密钥...", false);
        // The MAC key is loaded only if the PIN key succeeded, and either failure reports 0x7.
        result = importWorkingKeyPin(WorkingKeyType.PININPUT, pinKey);

        if (result) {
            injectWorkingKeyMac();
        } else { //工作密钥设置失败
            initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x7)");
        }

    }

    //注入pin密钥
    private boolean importWorkingKeyPin(WorkingKeyType workType, String key) {
        boolean z = false;
        try {
            // Same layout as the main key: 16 hex characters doubled as key data, and the
            // characters from index 16 to the end as the check value.
            byte[] byteEncryData = ISOUtils.hex2byte(key.substring(0, 16) + key.substring(0, 16));
            byte[] byteCheckValue = ISOUtils.hex2byte(key.substring(16, key.length()));
            controller.updateWorkingKey(workType, byteEncryData, byteCheckValue);
            z = true;
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "设置Pin密钥异常：" + Log.getStackTraceString(e), false);
        }
        return z;
    }

    private void injectWorkingKeyMac() {
        Utils.isLogInfo("PosDevice.Initial", "注入Mac密钥...", false);
        // onSuccess runs only when both working keys loaded.
        result = importWorkingKeyMac(WorkingKeyType.MAC, macKey);
        if (result) {
            onSuccess();//绑定设备
        } else { //工作密钥设置失败
            initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x7)");
        }
    }

    //注入mac密钥
    private boolean importWorkingKeyMac(WorkingKeyType workType, String key) {
        boolean z = false;
        try {
            // Same layout as the PIN key: the first 16 hex characters doubled, then the rest as
            // the check value.
            byte[] byteEncryData = ISOUtils.hex2byte(key.substring(0, 16) + key.substring(0, 16));
            byte[] byteCheckValue = ISOUtils.hex2byte(key.substring(16, key.length()));
            controller.updateWorkingKey(workType, byteEncryData, byteCheckValue);
            z = true;
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "设置mac密钥异常：" + Log.getStackTraceString(e), false);
        }
        return z;
    }

    @Override
    public void onSuccess() {
        Pos pos = new Pos();
        // This first Pos is used only to call setAllNotConnect for the current user and merchant
        // before the new record is saved with isConnect set to 1.
        pos.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
        //设置主机密钥等信息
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
        // Success is reported only after addToDataBase returns, using the values that the earlier
        // steps collected.
        initialInterface.initial(true, context.getString(R.string.initial_succ));
    }

    @Override
    public void toCloseDev(Context context, InitialInterface initialInterface) {
        // Replaces the stored context and callback, so the listener reports the close event to
        // this caller.
        this.context = context;
        this.initialInterface = initialInterface;
        controller.disConnect();
    }

    public void connectDevice() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on this thread because connect blocks, and the serial-number read
                    // starts only after it returns.
                    controller.connect();
                    getDeviceSn();
                } catch (DeviceOutofLineException e) {
                    // A DeviceOutofLineException gets a fixed message about Bluetooth instead of a
                    // coded failure.
                    initialInterface.initial(false, "选择设备失败，请检查蓝牙是否打开");
                } catch (Exception e) {
                    Utils.isLogError("PosDevice.Initial", "设备连接失败：" + Log.getStackTraceString(e), false);
                    initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x2)");
                }
            }
        }.start();
    }

    /**
     * Bound to the controller when it is created, and reads the outer context and initialInterface
     * at event time, so toCloseDev's replacements apply.
     */
    class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {

        @Override
        public void onEvent(ConnectionCloseEvent event, Handler handler) {
            // A successful close means the user disconnected and goes to closeDev, while a failed
            // close reports 0x1. The two checks are independent.
            if (event.isSuccess()) {
                Utils.isLogError("PosDevice.Initial", "设备被客户主动断开", false);
                initialInterface.closeDev();
            }
            if (event.isFailed()) {
                initialInterface.initial(false, context.getString(R.string.initial_fail) + "(0x1)");
                Utils.isLogError("PosDevice.Initial", "设备链接异常断开：" + event.getException().getMessage(), false);
            }
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    }
}
