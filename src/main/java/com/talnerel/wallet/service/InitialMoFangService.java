/*
 * Sets up a card-reader device through the Controler library and records it as the user's
 * connected terminal. startOpenDev connects on a background thread and reads the serial number,
 * which is passed to updateArgs. injectMasterKey continues into startSignIn, which reads or resets
 * the batch and trace numbers, increments the trace number and starts buildSigninData on another
 * thread. setWorkKey must fill the key fields before injectWorkingKeyPin loads them, and on
 * success onSuccess saves a Pos record. Every failure stops the chain and reports initial(false,
 * message) to initialInterface.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

public class InitialMoFangService extends BaseInitialService {

    /**
     * Batch and trace numbers are six characters each and are stored on the device together as one
     * 12-character parameter, batch first.
     */
    private String batchNo;
    private String systemTrackingNumber;
    /**
     * The four working-key fields are filled by setWorkKey and read by injectWorkingKeyPin, so
     * setWorkKey has to run first.
     */
    private String pinKey;
    private String macKey;
    private String wkeyChecksum_pin;
    private String wkeyChecksum_mac;
    /**
     * identifier and name come from chooseDevice in startOpenDev, and sn comes from the device;
     * all three are stored in onSuccess.
     */
    private String identifier;
    private String name;
    private String sn;

    @Override
    public void ExtraInit() {
        // The library init runs before startOpenDev so the connection is attempted only after it.
        OApplication.MFInit();
        startOpenDev();
    }

    @Override
    public void startOpenDev() {
        identifier = chooseDevice.getId();
        name = chooseDevice.getName();
        // The connection runs off the calling thread, so the serial read, updateArgs and any
        // failure callback all run on this new thread too.
        new Thread() {
            @Override
            public void run() {
                ConnectPosResult rc = Controler.connectPos(chooseDevice.getId());
                if (rc.bConnected) {
                    getMFSn();
                } else {
                    Utils.isLogError("PosDevice.Initial", "设备连接失败", false);
                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                }
            }
        }.start();
    }

    private void getMFSn() {
        ReadPosInfoResult result = Controler.ReadPosInfo();
        // The serial number is accepted only when the communication result is NOERROR and the
        // returned string is not empty; both failure branches report the same initial_fail text.
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            sn = result.sn;
            if (!sn.isEmpty()) {
                Utils.isLogInfo("PosDevice.Initial", "sn获取成功:" + sn, false);
                updateArgs(sn);
            } else {
                Utils.isLogError("PosDevice.Initial", "sn获取失败,sn为空", false);
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } else {
            Utils.isLogError("PosDevice.Initial", "sn获取失败,commResult为ERROR", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    @Override
    public void injectMasterKey() {
        // The master key string holds 16 hex characters of key data followed by 8 hex characters
        // of check value; both key parts are built from the first 16 characters.
        byte[] kekD1 = string2hex(getMasterKey().substring(0, 16));
        byte[] kekD2 = string2hex(getMasterKey().substring(0, 16));
        byte[] kvc = string2hex(getMasterKey().substring(16, 24));
        // The key is loaded into index 0 as a double-length key; the sign-in chain continues only
        // if the call returns NOERROR and loadResult is true.
        LoadMainKeyResult result = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0
                , CommEnum.MAINKEYTYPE.DOUBLE, kekD1, kekD2, kvc);
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            if (result.loadResult == true) {
                Utils.isLogInfo("PosDevice.Initial", "主密钥注入成功", false);
                startSignIn();
            } else {
                Utils.isLogError("PosDevice.Initial", "主密钥注入失败", false);
                initialInterface.initial(false, "主密钥注入失败");
            }
        } else {
            Utils.isLogError("PosDevice.Initial", "主密钥注入失败,commResult为ERROR", false);
            initialInterface.initial(false, "主密钥注入失败");
        }
    }

    /**
     * Hex字符串转byte
     *
     * @param inHex 待转换的Hex字符串
     * @return 转换后的byte
     */
    public static byte[] string2hex(String inHex) {
        // The length is taken before padding, so odd input still works: "ABC" gives hexLen 3, is
        // padded to "ABC0", gets bcdLen 2, and the loop at i = 0 and 2 yields 0xAB and 0xC0.
        int hexLen = inHex.length();
        int i;

        if (hexLen % 2 == 1) {
            // 奇数
            inHex += "0";
        }

        int bcdLen = (hexLen + 1) / 2;
        byte[] bcdByte = new byte[bcdLen];

        for (i = 0; i < hexLen; i += 2) {
            try {
                // The cast keeps the low 8 bits, so "FF" becomes -1. If a pair is not valid hex,
                // the error is logged and that byte stays 0.
                bcdByte[i / 2] = (byte) Integer.decode("0x" + inHex.substring(i, i + 2)).intValue();
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
        }

        return bcdByte;
    }

    @Override
    public void startSignIn() {
        Utils.isLogInfo("PosDevice.Initial", "读取批次流水号", false);
        GetDeviceParamsResult getResult = Controler.GetDeviceParams();
        if (getResult.bsucc) {
            // Only a 12-character value is split into batch and trace. Any other length resets
            // both numbers through setSysNo instead of failing.
            if (getResult.params.length() != 12) {
                setSysNo();
            } else {
                //获取批次流水号成功
                Utils.isLogInfo("PosDevice.Initial", "批次号：" + getResult.params.substring(0, 6) + ",流水号：" + getResult.params.substring(6, 12), false);
                batchNo = getResult.params.substring(0, 6);
                systemTrackingNumber = getResult.params.substring(6, 12);
                updateSysNoToPOS();
            }
        } else {
            //获取批次流水号失败
            Utils.isLogError("PosDevice.Initial", "读取批次流水号失败", false);
            initialInterface.initial(false, "读取批次流水号失败");
        }
    }

    private void setSysNo() {
        // Sets batch 000001 and trace 000001 on the device. updateSysNoToPOS then moves the trace
        // number up by one before sign-in.
        SetDeviceParamsResult setResult = Controler.SetDeviceParams("000001000001");
        if (setResult.bsucc) {
            //初始化流水号成功
            Utils.isLogInfo("PosDevice.Initial", "初始化批次流水成功", false);
            systemTrackingNumber = "000001";
            batchNo = "000001";
            updateSysNoToPOS();
        } else {
            //初始化流水号失败
            Utils.isLogError("PosDevice.Initial", "初始化批次流水失败", false);
            initialInterface.initial(false, "初始化批次流水失败");
        }
    }

    @Override
    public void updateSysNoToPOS() {
        try {
            Utils.isLogInfo("PosDevice.Initial", "更新批次流水号", false);
            // The trace number goes up before it is written back, so "000041" is parsed as 41 and
            // the value formatted from 42 is stored after the batch number. A non-numeric value is
            // caught below and reported as update_systemno_fail.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            SetDeviceParamsResult setResult = Controler.SetDeviceParams(batchNo + systemTrackingNumber);
            if (setResult.bsucc) {
                //更新流水号成功
                Utils.isLogInfo("PosDevice.Initial", "更新批次流水成功", false);
                // The sign-in data is built on its own thread, so this method returns as soon as
                // the device parameter is written.
                new Thread() {
                    @Override
                    public void run() {
                        buildSigninData(systemTrackingNumber, batchNo);
                    }
                }.start();
            } else {
                //更新流水号失败
                Utils.isLogError("PosDevice.Initial", "更新批次流水失败", false);
                initialInterface.initial(false, context.getString(R.string.update_systemno_fail));
            }
        } catch (Exception e) {
            //更新流水号异常
            Utils.isLogError("PosDevice.Initial", "更新批次流水异常:" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.update_systemno_fail));
        }
    }

    @Override
    public void setWorkKey(String pinmackey) {
        // The expected layout is 16 hex characters of PIN key, 8 of its check value, 16 of MAC key
        // and 8 of its check value, 48 in total. A shorter string makes substring throw.
        pinKey = pinmackey.substring(0, 16);
        wkeyChecksum_pin = pinmackey.substring(16, 24);
        macKey = pinmackey.substring(24, 40);
        wkeyChecksum_mac = pinmackey.substring(40, 48);
        Utils.isLogInfo("PosDevice.Initial", "****************工作密钥*****************", false);
        Utils.isLogInfo("PosDevice.Initial", "pinKey = ****", false);
        Utils.isLogInfo("PosDevice.Initial", "wkeyChecksum_pin = " + wkeyChecksum_pin, false);
        Utils.isLogInfo("PosDevice.Initial", "macKey = ****", false);
        Utils.isLogInfo("PosDevice.Initial", "wkeyChecksum_mac = " + wkeyChecksum_mac, false);
        Utils.isLogInfo("PosDevice.Initial", "****************工作密钥*****************", false);
    }

    @Override
    public void injectWorkingKeyPin() {
        // Each key is written twice and then followed by its check value, 16+16+8 = 40 hex
        // characters or 20 bytes. The two blocks are joined into 40 bytes, and that length is
        // passed to the device.
        byte[] pinkey_byte = string2hex(pinKey + pinKey + wkeyChecksum_pin);
        byte[] macKey_byte = string2hex(macKey + macKey + wkeyChecksum_mac);
        byte[] workKey = byteMerger(pinkey_byte, macKey_byte);
        LoadWorkKeyResult result = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLE, workKey, workKey.length);
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            if (result.loadResult == true) {
                Utils.isLogInfo("PosDevice.Initial", "工作密钥注入成功", false);
                onSuccess();
            } else {
                Utils.isLogError("PosDevice.Initial", "工作密钥注入失败", false);
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } else {
            Utils.isLogError("PosDevice.Initial", "工作密钥注入失败,commResult为ERROR", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * 合并数组
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // The first array is copied first, then the second right after it, so the result length is
        // the sum of both.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    @Override
    public void onSuccess() {
        Pos posObj = new Pos();
        // This is called on a separate Pos object with the same user id and merchant code before
        // the new record is filled in and added with isConnect set to 1.
        posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context),SaveInfoUtil.getMerchantCode(context));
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
        initialInterface.initial(true, context.getString(R.string.initial_succ));
    }

    @Override
    public void toCloseDev(Context context, InitialInterface initialInterface) {
        // The passed context and callback replace the stored fields before the device is
        // disconnected and released, and closeDev is reported through the new callback.
        this.context = context;
        this.initialInterface = initialInterface;
        Controler.disconnectPos();
        Controler.Destory();
        initialInterface.closeDev();
    }
}
