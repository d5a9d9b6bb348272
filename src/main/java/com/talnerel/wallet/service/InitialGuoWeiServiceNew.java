/*
 * Runs one initialisation pass of a Bluetooth POS terminal through the SmitSDJ SDK: it connects to
 * the chosen device, reads its serial number, loads the master key, reads and rewrites the
 * tracking and batch numbers, injects the PIN and MAC working keys and, on a first initialisation,
 * reloads the AID and public-key tables before storing a Pos record. Most steps send one smit.exec
 * command, and the next step is started from onResponse only when the reply for that command code
 * carries status "00". Any failed step reports through initialInterface.initial(false, ...). The
 * fields carry state between these asynchronous replies.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smit.oem.SmitSDJ;

/**
 * Description : 国威POS设备初始化
 */

public class InitialGuoWeiServiceNew extends BaseInitialService {

    /**
     * SDK handle created in ExtraInit; every other method assumes it is non-null, so ExtraInit
     * must run first.
     */
    private SmitSDJ smit;
    /**
     * Identifier and name are copied from chooseDevice when connecting and stored on the Pos
     * record in onSuccess.
     */
    private String identifier;
    private String name;
    /**
     * Last 12 characters of the device serial, set from the 8747 reply.
     */
    private String sn;

    /**
     * PIN and MAC working keys and their checksums are cut from one string in setWorkKey and must
     * be set before injectWorkingKeyPin runs.
     */
    private String pinKey;
    private String macKey;
    private String wkeyChecksum_pin;
    private String wkeyChecksum_mac;
    /**
     * Both are filled from the 16406 reply; systemTrackingNumber is then incremented by
     * updateSysNoToPOS.
     */
    private String systemTrackingNumber;
    private String batchNo;

    /**
     * Holds the type of the key last sent with command 8760; both key injections share that
     * command code, so the 8760 reply handler reads keyType to tell whether the PIN (18) or MAC
     * (19) reply arrived.
     */
    private int keyType;
    private String wkey;
    private int tmkIndex = 0;

    /**
     * Cursor into GUOWEI_AID during the AID loop and into LANDI_PUBLIC_KEY during the key loop; it
     * is reset to 0 when each loop starts and ends.
     */
    private int index = 0;
    /**
     * 0 means the last 8772/8771 command was a clear, 1 means it was an add; the reply handlers
     * branch on these.
     */
    private int cout_aid = 0;
    private int cout_public_key = 0;

    /**
     * Registers the listener before start and connect, so connection and response callbacks have a
     * receiver from the first event.
     */
    @Override
    public void ExtraInit() {
        smit = new SmitSDJ(context, OApplication.getInitString(3));
        smit.setOnSmitSDJListener(onSmitListener);
        smit.start();
        startOpenDev();
    }

    /**
     * Only issues the connect request; the work resumes in onDeviceConnected once the SDK reports
     * the link is up.
     */
    @Override
    public void startOpenDev() {
        Utils.isLogInfo("PosDevice.Initial","startOpenDev",false);
        try {
            identifier = chooseDevice.getId();
            name = chooseDevice.getName();

            // An exception here, for example when chooseDevice is null, is caught below and
            // reported as an initialisation failure.
            smit.connect(chooseDevice.getId());
        } catch (Exception e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }


    /**
     * Sends the first 16 characters of the master key with command 8807; its reply moves on to
     * startSignIn.
     */
    @Override
    public void injectMasterKey() {
        // substring runs outside the try block, so a master key shorter than 16 characters throws
        // StringIndexOutOfBoundsException to the caller instead of reporting failure.
        String MasterKey = getMasterKey().substring(0,16);
        Utils.isLogInfo("PosDevice.Initial","*********主秘钥**********",false);
        Utils.isLogInfo("PosDevice.Initial","MasterKey：******",false);
        Utils.isLogInfo("PosDevice.Initial","*********主秘钥**********",false);
        // This local index shadows the field, so the AID/key cursor is not touched here.
        int index = 0;
        JSONObject object = new JSONObject();
        try {
            object.put("index", index);
            object.put("mainKey", MasterKey);
            object.put("customer_id", 1);
            Utils.isLogInfo("PosDevice.Initial","同步主密钥参数：index=" + index,false);
            smit.exec(8807,object.toString());
        } catch (JSONException e) {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Asks the device for tags 0xDF49 and 0xDF50 with command 16406; the 16406 reply parses the
     * tracking and batch numbers from its data string.
     */
    @Override
    public void startSignIn() {
        Utils.isLogInfo("PosDevice.Initial", "获取批次流水...", false);
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tag", 0xDF49);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("tag", 0xDF50);
            jsonArray.put(jsonObject);
            smit.exec(16406, jsonArray.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "获取批次流水异常：" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Increments the tracking number read from the device and writes it back as tag 0xDF49 with
     * command 16405; the batch number is left unchanged.
     */
    @Override
    public void updateSysNoToPOS() {
        Utils.isLogInfo("PosDevice.Initial", "更新流水号", false);
        try {
            // For example "000123" parses to 123 and becomes 124 before formatting; a non-numeric
            // value throws NumberFormatException, which the catch below reports as a failure.
            int sysNo = Integer.parseInt(systemTrackingNumber)+1;
            systemTrackingNumber = Utils.formatSystemTrackingNo(sysNo);
            JSONArray jsonArray = new JSONArray();
            JSONObject tempJ = new JSONObject();
            tempJ.put("tag", 0xDF49);
            tempJ.put("length", 3);
            tempJ.put("value", systemTrackingNumber);
            jsonArray.put(tempJ);
            smit.exec(16405,jsonArray.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "更新流水异常：" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Splits a key string of at least 48 characters: 0-15 PIN key, 16-23 PIN checksum, 24-39 MAC
     * key, 40-47 MAC checksum. A shorter string makes substring throw
     * StringIndexOutOfBoundsException, since there is no try block. Only the checksums are logged
     * in clear.
     */
    @Override
    public void setWorkKey(String pinmackey) {
        pinKey = pinmackey.substring(0, 16);
        wkeyChecksum_pin = pinmackey.substring(16, 24);
        macKey = pinmackey.substring(24, 40);
        wkeyChecksum_mac = pinmackey.substring(40, 48);
        Utils.isLogInfo("PosDevice.Initial", "*********工作秘钥**********", false);
        Utils.isLogInfo("PosDevice.Initial", "pinKey：******", false);
        Utils.isLogInfo("PosDevice.Initial", "wkeyChecksum_pin：" + wkeyChecksum_pin, false);
        Utils.isLogInfo("PosDevice.Initial", "macKey：******", false);
        Utils.isLogInfo("PosDevice.Initial", "wkeyChecksum_mac：" + wkeyChecksum_mac, false);
        Utils.isLogInfo("PosDevice.Initial", "*********工作秘钥**********", false);
    }

    /**
     * Sends the PIN working key under master-key index 0 with key type 18; the 8760 reply for type
     * 18 chains to injectWorkingKeyMac.
     */
    @Override
    public void injectWorkingKeyPin() {
        Utils.isLogInfo("PosDevice.Initial", "注入PinKey秘钥...", false);
        try {
            // keyType is set before exec because the 8760 reply handler reads it to choose its
            // branch.
            keyType = 18;
            wkey = pinKey;
            tmkIndex = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wkey", wkey);
            jsonObject.put("wkey_checksum", wkeyChecksum_pin);
            jsonObject.put("tmk_index", tmkIndex);
            jsonObject.put("key_type", keyType);
            Utils.isLogInfo("PosDevice.Initial", "PinKey秘钥参数: key_type=" + keyType + ", tmk_index=" + tmkIndex, false);
            smit.exec(8760, jsonObject.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "注入PinKey秘钥异常：" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Same command as the PIN injection but with key type 19; its reply either starts the AID
     * reload or finishes with onSuccess.
     */
    private void injectWorkingKeyMac() {
        Utils.isLogInfo("PosDevice.Initial", "注入MacKey秘钥...", false);
        try {
            keyType = 19;
            wkey = macKey;
            tmkIndex = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wkey", wkey);
            jsonObject.put("wkey_checksum", wkeyChecksum_mac);
            jsonObject.put("tmk_index", tmkIndex);
            jsonObject.put("key_type", keyType);
            Utils.isLogInfo("PosDevice.Initial", "Mac秘钥参数: key_type=" + keyType + ", tmk_index=" + tmkIndex, false);
            smit.exec(8760, jsonObject.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial", "注入MacKey秘钥异常：" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Rebinds context and callback first because the disconnect completes in onDeviceDisconnect,
     * which uses initialInterface to report closeDev.
     */
    @Override
    public void toCloseDev(Context context, InitialInterface initialInterface) {
        this.context = context;
        this.initialInterface = initialInterface;
        smit.disconnect(chooseDevice.getId());
    }

    /**
     * Operate 1 with empty aid_data clears the AID table; cout_aid = 0 makes the 8772 reply start
     * the add loop at index 0.
     */
    private void clearAids() {
        cout_aid = 0;
        int aidClear = 1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", aidClear);
            jsonObject.put("aid_data", "");
            Utils.isLogInfo("PosDevice.Initial","清除AID...: "+jsonObject.toString(),false);
            smit.exec(8772,jsonObject.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial","清除AID异常："+Log.getStackTraceString(e),false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Adds the AID at the current index with operate 2; cout_aid = 1 makes the 8772 reply advance
     * the index.
     */
    private void addAid() {
        cout_aid = 1;
        int aidAdd = 2;
        // This read is outside the try block, but every call comes from the 8772 reply handler,
        // whose catch reports an ArrayIndexOutOfBoundsException, for example on an empty table, as
        // a failure.
        String aidData = AppConfig.GUOWEI_AID[index];
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", aidAdd);
            jsonObject.put("aid_data", aidData);
            Utils.isLogInfo("PosDevice.Initial","添加AID...:"+jsonObject.toString(),false);
            smit.exec(8772,jsonObject.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial","添加AID异常："+Log.getStackTraceString(e),false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Operate 1 with empty pubkey_data clears the public-key table; cout_public_key = 0 makes the
     * 8771 reply start adding from index 0.
     */
    private void clearPubKey(){
        cout_public_key = 0;
        int keyClear = 1;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", keyClear);
            jsonObject.put("pubkey_data", "");
            Utils.isLogInfo("PosDevice.Initial","清除pub_key...:"+jsonObject.toString(),false);
            smit.exec(8771,jsonObject.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial","清除pub_key异常："+Log.getStackTraceString(e),false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Adds LANDI_PUBLIC_KEY[index]; an out-of-range index throws inside the 8771 reply handler and
     * is reported there as a failure.
     */
    private void addPubKey() {
        cout_public_key = 1;
        int keyAdd = 2;
        String capkData = AppConfig.LANDI_PUBLIC_KEY[index];
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operate", keyAdd);
            jsonObject.put("pubkey_data", capkData);
            Utils.isLogInfo("PosDevice.Initial","添加pub_key...:"+jsonObject.toString(),false);
            smit.exec(8771,jsonObject.toString());
        } catch (Exception e) {
            Utils.isLogError("PosDevice.Initial","添加pub_key异常："+Log.getStackTraceString(e),false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Final step of both paths, reached after the MAC key reply when firstInitial is false, or
     * after the last public key otherwise.
     */
    @Override
    public void onSuccess() {
        Pos posObj = new Pos();
        // Runs before the new record is built and added, so the setIsConnect(1) record added
        // afterwards is the last write for this user and merchant.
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

        // Success is reported only after addToDataBase has returned.
        initialInterface.initial(true, context.getString(R.string.initial_succ));
    }


    /**
     * Every device event comes back through this listener, and each onResponse case starts the
     * step that follows its command.
     */
    private SmitSDJ.OnSmitSDJListener onSmitListener = new SmitSDJ.OnSmitSDJListener() {

        // Any SDK error, at any step, ends the pass as a failure.
        @Override
        public void onError(int errorCode, String errorMsg) {
            Utils.isLogError("PosDevice.Initial", "onError:(errorCode = " + errorCode + ",errorMsg = " + errorMsg + ")", false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device) {
        }

        // Stops the SDK session once the device drops, then tells the caller the device is closed.
        @Override
        public void onDeviceDisconnect(BluetoothDevice arg0) {
            Utils.isLogInfo("PosDevice.Initial", "设备断开连接", false);
            smit.stop();
            initialInterface.closeDev();
        }

        // The first command after connecting reads device info (8747); its reply supplies the
        // serial used for updateArgs.
        @Override
        public void onDeviceConnected(BluetoothDevice arg0) {
            Utils.isLogInfo("PosDevice.Initial", "设备连接成功", false);
            Utils.isLogInfo("PosDevice.Initial", "android.os.Build.MODEL : " + Build.MODEL, false);
            smit.exec(8747, null);
        }

        @Override
        public void onResponse(int msgType, Object response) {
            // Each case parses response as a JSON string; a non-String response or a missing
            // "status" throws and is caught by that case's own handler.
            switch (msgType) {
                case 8771:   //公钥写入响应
                    Utils.isLogInfo("PosDevice.Initial", "设置Public_key结果：" + response, false);
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String status = jsonObject.getString("status");
                        switch (status) {
                            case "00":
                                // With cout_public_key 0 the clear has finished, so adding starts
                                // from the first key.
                                if (cout_public_key == 0) {
                                    Utils.isLogInfo("PosDevice.Initial", "清除Public_key成功：" + response, false);
                                    index = 0;
                                    addPubKey();
                                } else if (cout_public_key == 1) {
                                    Utils.isLogInfo("PosDevice.Initial", "添加Public_key成功：" + response, false);
                                    // Example with 3 keys: adds at 0, 1 and 2 return; after the
                                    // third reply index becomes 3, which is not below the length,
                                    // so index resets and onSuccess runs.
                                    ++index;
                                    if (index >= AppConfig.LANDI_PUBLIC_KEY.length) {
                                        index = 0;
                                        onSuccess();
                                    } else {
                                        addPubKey();
                                    }
                                }
                                // A status other than "00" resets the count back to clear mode and
                                // fails the initialisation.
                                break;
                            default:
                                Utils.isLogError("PosDevice.Initial", "public_key其他返回：" + status, false);
                                // Resetting to 0 means a later clear reply restarts adding from
                                // the first key.
                                cout_public_key = 0;
                                initialInterface.initial(false, context.getString(R.string.initial_fail));
                                break;
                        }
                    } catch (Exception e) {
                        Utils.isLogError("PosDevice.Initial", "Public_key操作异常：" + Log.getStackTraceString(e), false);
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                    break;
                case 8772:    //AID写入响应
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String status = jsonObject.getString("status");
                        switch (status) {
                            case "00":
                                // Mirrors the public-key loop: a successful clear starts adding
                                // from GUOWEI_AID[0].
                                if (cout_aid == 0) {
                                    Utils.isLogInfo("PosDevice.Initial", "清除AID成功" + response, false);
                                    index = 0;
                                    addAid();
                                } else if (cout_aid == 1) {
                                    Utils.isLogInfo("PosDevice.Initial", "添加AID成功" + response, false);
                                    ++index;
                                    // After the last AID is added the cursor is reset and the
                                    // public-key reload starts with clearPubKey.
                                    if (index >= AppConfig.GUOWEI_AID.length) {
                                        index = 0;
                                        clearPubKey();
                                    } else {
                                        addAid();
                                    }
                                }
                                break;
                            default:
                                Log.e("PosDevice.Initial", "AID其他返回：" + status);
                                cout_aid = 0;
                                initialInterface.initial(false, context.getString(R.string.initial_fail));
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("PosDevice.Initial", "AID操作错误：" + Log.getStackTraceString(e));
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                    break;
                // Master-key reply: only status "00" moves on to reading the tracking and batch
                // numbers.
                case 8807:
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {
                            Utils.isLogInfo("PosDevice.Initial", "更新主密钥成功：" + response, false);
                            startSignIn();
                        } else {
                            Utils.isLogError("PosDevice.Initial", "更新主密钥失败：" + response, false);
                            initialInterface.initial(false, context.getString(R.string.initial_fail));
                        }
                    } catch (Exception e) {
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                    break;
                // Reply to either write of tags 0xDF49/0xDF50, from the default path or from
                // updateSysNoToPOS.
                case 16405:
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {
                            Utils.isLogInfo("PosDevice.Initial", "更新批次流水成功" + response, false);
                            // buildSigninData runs on a new background thread with the fields'
                            // current values, so onResponse returns without waiting for it.
                            new Thread() {
                                @Override
                                public void run() {
                                    buildSigninData(systemTrackingNumber, batchNo);
                                }
                            }.start();
                        } else {
                            Utils.isLogError("PosDevice.Initial", "更新批次流水失败" + status, false);
                            initialInterface.initial(false, context.getString(R.string.initial_fail));
                        }
                    } catch (Exception e) {
                        Utils.isLogError("PosDevice.Initial", "更新批次流水异常：" + Log.getStackTraceString(e), false);
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                    break;
                // Reply to the 0xDF49/0xDF50 read; data is either "000001" or one string holding
                // both values.
                case 16406:
                    Utils.isLogInfo("PosDevice.Initial", "获得批次流水号结果：" + response, false);
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {
                            String bret = jsonObject.getString("data").toString();
                            // For this value both numbers are set to "000001" and both tags are
                            // written back in one 16405 command, without going through
                            // updateSysNoToPOS.
                            if ("000001".equals(bret)) { //默认流水号
                                Utils.isLogInfo("PosDevice.Initial", "DEFAULT_BATCHNO", false);
                                systemTrackingNumber = "000001";
                                batchNo = "000001";
                                JSONArray jsonArray = new JSONArray();

                                JSONObject tempJ = new JSONObject();
                                tempJ.put("tag", 0xDF49);
                                tempJ.put("length", 3);
                                tempJ.put("value", "000001");
                                jsonArray.put(tempJ);

                                tempJ = new JSONObject();
                                tempJ.put("tag", 0xDF50);
                                tempJ.put("length", 3);
                                tempJ.put("value", "000001");
                                jsonArray.put(tempJ);

                                String data = jsonArray.toString();
                                smit.exec(16405, data);
                            } else {
                                Utils.isLogInfo("PosDevice.Initial", "NO_DEFAULT_BATCHNO", false);
                                // 前半段为流水号，后半段为批次号，各自跳过前6位
                                int index = bret.length() / 2;
                                // The local index declared above shadows the field. Example: a
                                // 24-character data string gives index 12, so characters 6-11
                                // become systemTrackingNumber and characters 18-23 become batchNo.
                                // A string shorter than 12 characters makes substring throw, which
                                // the catch reports.
                                systemTrackingNumber = bret.substring(6, index);
                                batchNo = bret.substring(index + 6, bret.length());
                                Utils.isLogInfo("PosDevice.Initial", "systemTrackingNumber = " + systemTrackingNumber, false);
                                Utils.isLogInfo("PosDevice.Initial", "batchNo = " + batchNo, false);
                                updateSysNoToPOS();
                            }
                        } else {
                            Utils.isLogError("PosDevice.Initial", "获取批次流水失败" + status, false);
                            initialInterface.initial(false, context.getString(R.string.initial_fail));
                        }
                    } catch (Exception e) {
                        Utils.isLogError("PosDevice.Initial", "获取批次流水异常" + Log.getStackTraceString(e), false);
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                    break;
                // Device-info reply; it carries the serial that identifies the terminal in later
                // steps.
                case 8747:    //获取到设备的信息
                    Utils.isLogInfo("PosDevice.Initial", "读取设备信息：" + response, false);
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getString("status").equals("00")) {
                            sn = jsonObject.getString("device_sn");
                            // Keeps the last 12 characters; a serial shorter than 12 makes
                            // substring throw, reported by the catch below.
                            sn = sn.substring(sn.length() - 12, sn.length());
                            // updateArgs runs off the callback thread, and sn is read inside run
                            // after it has been assigned.
                            new Thread() {
                                @Override
                                public void run() {
                                    updateArgs(sn);
                                }
                            }.start();
                        } else {
                            Utils.isLogError("PosDevice.Initial", "读取设备信息失败：" + response, false);
                            initialInterface.initial(false, context.getString(R.string.initial_fail));
                        }
                    } catch (Exception e) {
                        Utils.isLogError("PosDevice.Initial", "读取设备信息异常：" + Log.getStackTraceString(e), false);
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                    break;
                // Both working-key injections reply on this code; the keyType set just before each
                // exec selects the branch, and any other value falls through without action.
                case 8760:
                    Utils.isLogInfo("PosDevice.Initial", "注入工作密钥结果：" + response, false);
                    if (keyType == 18) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            String status = jsonObject.getString("status");
                            if (status.equals("00")) {
                                Utils.isLogInfo("PosDevice.Initial", "同步Pin工作秘钥成功" + response, false);
                                injectWorkingKeyMac();
                            } else {
                                Utils.isLogError("PosDevice.Initial", "同步Pin工作秘钥失败" + response, false);
                                initialInterface.initial(false, context.getString(R.string.initial_fail));
                            }
                        } catch (Exception e) {
                            Utils.isLogError("PosDevice.Initial", "注入Pin工作秘钥结果异常：" + Log.getStackTraceString(e), false);
                            initialInterface.initial(false, context.getString(R.string.initial_fail));
                        }
                    } else if (keyType == 19) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            String status = jsonObject.getString("status");
                            if (status.equals("00")) {
                                Utils.isLogInfo("PosDevice.Initial", "同步Mac工作秘钥成功" + response, false);
                                // firstInitial decides whether the AID and public-key tables are
                                // reloaded; otherwise the pass ends right after the MAC key.
                                if (firstInitial) {
                                    clearAids();
                                } else {
                                    onSuccess();
                                }
                            } else {
                                Utils.isLogError("PosDevice.Initial", "同步Mac工作秘钥失败" + response, false);
                                initialInterface.initial(false, context.getString(R.string.initial_fail));
                            }
                        } catch (Exception e) {
                            Utils.isLogError("PosDevice.Initial", "注入Mac工作秘钥结果异常：" + Log.getStackTraceString(e), false);
                            initialInterface.initial(false, context.getString(R.string.initial_fail));
                        }
                    }

                    break;
            }
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> devices) {
        }
    };
}
