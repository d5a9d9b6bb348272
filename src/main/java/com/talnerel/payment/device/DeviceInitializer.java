/*
 * Initializes a payment terminal as a chain of DeviceController callbacks: each success handler
 * issues the next controller command, and each failure handler reports false to the FlowCallback
 * and disconnects. After connecting, it reads the SN and loads a fixed key. It then fetches
 * terminal parameters and a master key from the server, loads that key, and reads and rewrites the
 * batch and serial numbers. Finally it sends an ISO 8583 sign-in whose reply carries the PIN and
 * MAC keys. Values gathered on the way live in the singleton's fields until saveDeviceRecord
 * writes them as a Pos record, and configure must run before startConnect.
 */
package com.talnerel.payment.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.Iso8583Packer;
import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.FlowCallback;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.wallet.bean.UpdateArgsBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Each handler's log message names the controller step it answers, and that step decides whether
 * the handler advances the chain or ends it; several handlers are left empty.
 */
public class DeviceInitializer implements DeviceCallback {
    
    private static final String TAG = "p";
    
    /**
     * Application context kept from configure; used for string resources, the database and both
     * server requests.
     */
    private Context context;
    private BaseInfo baseInfo;
    private DevInfo devInfo;
    private FlowCallback callback;
    /**
     * Copied from devInfo in bindAndConnect and stored as the record's identifier and name.
     */
    private String devName, devId;
    private String deviceType;
    /**
     * Set in onMessage, passed to the parameter request and saved in the record.
     */
    private String sn;
    /**
     * Filled in stages: posCati, shopNo and masterKey from the parameter reply, the four key
     * fields by splitKeys, and serialNo and batchNo in setBatchInfo. saveDeviceRecord reads them
     * all, and nothing here clears them between runs of the singleton.
     */
    private String masterKey, posCati, shopNo, pinKey, macKey, pinKeyCheck, macKeyCheck, serialNo, batchNo;
    private ExtendPayBean extendPayBean;
    /**
     * Holds the last parsed server reply; each of the two server calls replaces it.
     */
    private HttpClientBean serverResponse;
    /**
     * Only used to call getUpdateArgsBean on, so initBeans must have created it before the
     * parameter reply is handled.
     */
    private UpdateArgsBean updateArgs;
    /**
     * Set by bindAndConnect; every handler that disconnects relies on it being set.
     */
    private DeviceController controller;
    
    /**
     * Holder-class idiom: the JVM builds the single instance once, when SingletonHolder is first
     * loaded by the first getInstance call, so state carries over between runs.
     */
    public static DeviceInitializer getInstance() {
        return SingletonHolder.instance;
    }
    
    private static class SingletonHolder {
        private static final DeviceInitializer instance = new DeviceInitializer();
    }
    
    /**
     * Stores the run's inputs and returns this for chaining with startConnect. Taking the
     * application context keeps the long-lived singleton from holding the caller's own context
     * object.
     */
    public DeviceInitializer configure(Context context, BaseInfo baseInfo, DevInfo devInfo, String deviceType, FlowCallback callback) {
        this.context = context.getApplicationContext();
        this.baseInfo = baseInfo;
        this.devInfo = devInfo;
        this.callback = callback;
        this.deviceType = deviceType;
        return this;
    }
    
    /**
     * Final success step, reached from onLoad, onClose or onConnect: persists the terminal with
     * connected and initialized flags set, reports success and disconnects.
     */
    public void saveDeviceRecord() {
        // Runs on a fresh Pos for this user and customer number before the new record is added, so
        // whatever it changes cannot touch the record built below.
        new Pos().setAllNotConnect(context, baseInfo.getUserName(), baseInfo.getCustomerNo());
        Pos pos = new Pos();
        pos.setIdentifier(devId);
        pos.setUsername(baseInfo.getUserName());
        pos.setMerchantCode(baseInfo.getCustomerNo());
        pos.setDeviceType(deviceType);
        pos.setName(devName);
        pos.setSn(sn);
        pos.setMasterKey(masterKey);
        pos.setPosCati(posCati);
        pos.setShopNo(shopNo);
        pos.setBatchNo(batchNo);
        pos.setSystemTrackingNumber(serialNo);
        pos.setPinKey(pinKey);
        pos.setMacKey(macKey);
        pos.setIsConnect(1);
        pos.setIsInitial(1);
        pos.setInitialTime(currentTime());
        pos.addToDataBase(context);
        callback.onInitResult(true, context.getString(R.string.initial_succ));
        LogUtils.debug(TAG, "设备初始化成功");
        controller.disconnect();
    }
    
    public String currentTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    
    /**
     * Hands DeviceConnector the current controller (null on the first run) together with
     * bindAndConnect, which receives the controller to use.
     */
    public void startConnect() {
        DeviceConnector.prepareController(context, devInfo.getName(), controller, this, this::bindAndConnect);
    }
    
    @Override
    public void onInit() {
        // Failure handlers here follow one pattern: log the failed step, report false with the
        // generic failure text, then disconnect.
        LogUtils.verbose(TAG, "清除AID失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onMessage(final String sn) {
        LogUtils.debug(TAG, "Sn获取成功:" + sn);
        // Kept for the parameter request started in onTimeout and for the saved record.
        this.sn = sn;
        // Loads a fixed key given inline; per the logs, success arrives on onTimeout, which starts
        // the server step, and failure on onWarn.
        controller.loadMasterKey("0000000000000000");
    }
    
    @Override
    public void onBegin() {
        LogUtils.verbose(TAG, "添加AID失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onConnect() {
        LogUtils.debug(TAG, "添加RID成功");
        // Routes straight to the success path, so a record is saved at this point as well.
        onLoad();
    }
    
    @Override
    public void onRelease() {
        LogUtils.debug(TAG, "清除RID成功");
        // Continues the public key chain; success is expected on onConnect, failure on onPrint.
        controller.addPubKey();
    }
    
    @Override
    public void onLoad() {
        LogUtils.debug(TAG, "注入工作密钥成功");
        // Reached once the PIN and MAC keys from the sign-in reply are loaded together, and also
        // from onConnect.
        saveDeviceRecord();
    }
    
    @Override
    public void saveBatchNoAndSerial(String batchNo, String serial) {
        LogUtils.debug(TAG, "读取批次流水成功");
        LogUtils.debug(TAG, "批次号：" + batchNo);
        LogUtils.debug(TAG, "流水号：" + serial);
        // Default written whenever the read serial cannot be used.
        String tempSerial = "000001";
        try {
            // Serial wraps once it reaches 999999: 000123 is written back unchanged, 999999
            // becomes 000001, and a non-numeric value throws here, is caught, and also becomes
            // 000001.
            int i = Integer.parseInt(serial);
            if (i >= 999999) {
                tempSerial = "000001";
            } else {
                tempSerial = serial;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success arrives in setBatchInfo, failure in onUpdateSystemNoFailed.
        controller.writeBatchNoAndSerailNo(batchNo, tempSerial);
    }
    
    @Override
    public void onPrepare() {
        LogUtils.debug(TAG, "注入Pin密钥成功");
        // Separate-key path: with the PIN key loaded, the MAC key and its check value follow;
        // success ends in onClose.
        controller.loadMacKey(macKey, macKeyCheck);
    }
    
    @Override
    public void onPinEntry() {
        LogUtils.verbose(TAG, "注入工作密钥失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onCardRead() {
        LogUtils.verbose(TAG, "主密钥注入失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onCardDetect() {
        // Starts the separate-key path with the PIN key and check value taken from splitKeys.
        controller.loadPinKey(pinKey, pinKeyCheck);
    }
    
    @Override
    public void onCardInsert() {
    
    }
    
    @Override
    public void onDisconnect() {
        LogUtils.verbose(TAG, "注入Pin密钥失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onCode(int errorCode, String errorMsg) {
    
    }
    
    @Override
    public void onStatus(int retVal, String data) {
    
    }
    
    @Override
    public void setBatchInfo(String batchName, String serial) {
        LogUtils.debug(TAG, "写入批次流水成功");
        // Sign-in uses the parameters, not the fields; the fields are set after the thread starts
        // and are read only later, by saveDeviceRecord.
        startSignIn(serial, batchName);
        this.serialNo = serial;
        this.batchNo = batchName;
    }
    
    @Override
    public void onCardInfo(CardType cardType, String cardNo, String expiry, String track, String pinBlock, String icData) {
    
    }
    
    @Override
    public void onFinish() {
        LogUtils.verbose(TAG, "设备连接失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
    }
    
    @Override
    public void onSuccess() {
        LogUtils.debug(TAG, "设备连接成功");
        // First step after connecting; the SN arrives in onMessage, a failure in onResume.
        controller.getSn();
    }
    
    @Override
    public void onFailure(String errMsg) {
    
    }
    
    @Override
    public void onFlowEnd() {
        LogUtils.debug(TAG, "设备断开连接");
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备初始化流程结束                                 ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        // The callback is nulled after onFinish, so a second disconnect event does not notify the
        // caller again.
        if (callback != null) {
            callback.onFinish();
            callback = null;
        }
    }
    
    public void bindAndConnect(DeviceController controller) {
        // Stored first so every later handler commands the same controller.
        this.controller = controller;
        devId = devInfo.getId();
        devName = devInfo.getName();
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备初始化流程开始                                ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        // Must precede connect, since handleUpdateArgsResponse calls into updateArgs.
        initBeans();
        // Outcome of connect arrives in onSuccess or, on failure, onFinish.
        controller.init();
        controller.connect(devInfo);
    }
    
    private void initBeans() {
        serverResponse = new HttpClientBean();
        updateArgs = new UpdateArgsBean();
    }
    
    @Override
    public void onCancel() {
        LogUtils.debug(TAG, "主密钥注入成功");
        // Server master key loaded; the stored batch and serial numbers are read next, answered in
        // saveBatchNoAndSerial or onReadStacktraceFailed.
        controller.readBatchNoAndSerailNo();
    }
    
    @Override
    public void onUpdateSystemNoFailed() {
        LogUtils.verbose(TAG, "写入批次流水失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onPause() {
        LogUtils.debug(TAG, "清除AID成功");
        // AID chain: onPause adds AIDs, onRetry clears public keys, onRelease adds them, and
        // onConnect saves the record.
        controller.addAid();
    }
    
    @Override
    public void onNotify(String errMsg) {
    
    }
    
    @Override
    public void onResume() {
        LogUtils.verbose(TAG, "Sn获取失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onReadStacktraceFailed() {
        LogUtils.verbose(TAG, "读取批次流水失败失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onTimeout() {
        LogUtils.debug(TAG, "注入约定秘钥成功");
        // Passes the SN captured in onMessage explicitly to the worker thread.
        startServerSignIn(sn);
    }
    
    @Override
    public void onErrorDetail(String errorDetail, String pilotlightStatus) {
        LogUtils.verbose(TAG, errorDetail + pilotlightStatus);
    }
    
    @Override
    public void onWarn(String warnMessage) {
        LogUtils.verbose(TAG, "注入约定秘钥失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onRetry() {
        LogUtils.debug(TAG, "添加AID成功");
        controller.clearPubKey();
    }
    
    @Override
    public void onWait() {
        LogUtils.verbose(TAG, "注入Mac密钥失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onSkip() {
        LogUtils.verbose(TAG, "清除RID失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onPrint() {
        LogUtils.verbose(TAG, "添加RID失败");
        callback.onInitResult(false, context.getString(R.string.initial_fail));
        controller.disconnect();
    }
    
    @Override
    public void onClose() {
        LogUtils.debug(TAG, "注入Mac密钥成功");
        saveDeviceRecord();
    }
    
    private void startServerSignIn(final String sn) {
        LogUtils.debug(TAG, "向服务器签到");
        
        // The blocking request runs on a new thread, so everything it triggers, including the
        // master key load, starts from that thread.
        new Thread() {
            @Override
            public void run() {
                fetchUpdateArgs(sn);
            }
        }.start();
    }
    
    public void fetchUpdateArgs(String sn) {
        try {
            // Any exception here or in handleUpdateArgsResponse, such as a network error, a null
            // code or malformed mobile data, ends the run as a failure with a disconnect.
            String result = ServerRequests.initPosTms(context, baseInfo.getBaseUrl(), baseInfo.getUserName(), sn, baseInfo.getLoginKey());
            handleUpdateArgsResponse(result);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "更新参数服务失败:" + Log.getStackTraceString(e));
            callback.onInitResult(false, context.getString(R.string.initial_fail));
            controller.disconnect();
        }
    }
    
    private void handleUpdateArgsResponse(String result) throws Exception {
        // An empty or null result falls through to the generic failure and the disconnect at the
        // end.
        if (!TextUtils.isEmpty(result)) {
            serverResponse = new Gson().fromJson(result, HttpClientBean.class);
            // Code 00 means the request succeeded, yet mobileData may still carry an errorMessage
            // field, whose text is then reported instead of the generic message.
            if ("00".equals(serverResponse.getCode().trim())) {
                if (!TextUtils.isEmpty(serverResponse.getMobileData()) && serverResponse.getMobileData().contains("errorMessage")) {
                    JSONObject object = new JSONObject(serverResponse.getMobileData());
                    String errorMessage = object.getString("errorMessage");
                    callback.onInitResult(false, errorMessage);
                    controller.disconnect();
                    return;
                }
                // posCati and shopNo parsed from mobileData are kept for the sign-in message and
                // the record.
                UpdateArgsBean updateArgsBean = updateArgs.getUpdateArgsBean(serverResponse.getMobileData());
                posCati = updateArgsBean.getPosCati();
                shopNo = updateArgsBean.getShopNo();
                masterKey = updateArgsBean.getmKey();
                // An empty master key counts as a master key failure via onCardRead. Both branches
                // return, skipping the disconnect below, because the next step owns the
                // connection.
                if (!TextUtils.isEmpty(masterKey)) {
                    controller.loadMainKey(masterKey);
                    return;
                } else {
                    onCardRead();
                    return;
                }
            } else {
                // Special codes go to ErrorCodeUtil and return without onInitResult or disconnect;
                // other codes report the server message if present, else the generic text, then
                // disconnect below.
                if (ErrorCodeUtil.isSpecialCode(serverResponse.getCode().trim())) {
                    ErrorCodeUtil.handleSpecialCode(context, serverResponse.getCode().trim());
                    return;
                } else if (!TextUtils.isEmpty(serverResponse.getMsg())) {
                    callback.onInitResult(false, serverResponse.getMsg());
                } else {
                    callback.onInitResult(false, context.getString(R.string.initial_fail));
                }
            }
        } else {
            callback.onInitResult(false, context.getString(R.string.initial_fail));
        }
        controller.disconnect();
    }
    
    private void startSignIn(final String serialNo, final String batchNo) {
        LogUtils.debug(TAG, "发起签到...");
        // Sign-in runs on its own thread for the same reason as the parameter request.
        new Thread() {
            @Override
            public void run() {
                signIn(serialNo, batchNo);
            }
        }.start();
    }
    
    private void signIn(String serialNo, String batchNo) {
        try {
            // Builds a sign-in request with message type 00 and network management code 001,
            // carrying the serial as trace number, posCati as terminal id, shopNo as acceptor id
            // and the batch number.
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(TransType.SIGN_IN);
            unionPayBean.setSystemsTraceAuditNumber(serialNo);
            unionPayBean.setCardAcceptorTerminalId(posCati);
            unionPayBean.setCardAcceptorId(shopNo);
            unionPayBean.setMsgTypeCode("00");
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setNetMngInfoCode("001");
            // Sent exactly as written, trailing space included.
            unionPayBean.setOperator("01 ");
            
            extendPayBean.setUnionPayBean(unionPayBean);
            // Packed to ISO 8583 bytes with a null second argument, then Base64-encoded for the
            // request.
            byte[] a8583 = Iso8583Packer.pack(extendPayBean, null);
            String base64_8583 = Base64Util.encode(a8583);
            // Plain concatenation, e.g. posCati 12345678, batch 000001 and serial 000123 give
            // 12345678000001000123.
            String signature = posCati + batchNo + serialNo;
            String serverResult = ServerRequests.posServerData(context, baseInfo.getBaseUrl(), baseInfo.getUserName(), baseInfo.getLoginKey(), base64_8583, signature);
            LogUtils.debug(TAG, "签到结果:" + serverResult);
            // Any exception up to here, including packing or network errors, is caught below and
            // ends the run as a failure.
            handleSignInResponse(serverResult);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "组装报文error:" + Log.getStackTraceString(e));
            callback.onInitResult(false, context.getString(R.string.initial_fail));
            controller.disconnect();
        }
    }
    
    private void handleSignInResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                serverResponse = new Gson().fromJson(result, HttpClientBean.class);
                // Special codes go to ErrorCodeUtil, but unlike the parameter step, processing
                // continues and mobileData is still decoded.
                if (ErrorCodeUtil.isSpecialCode(serverResponse.getCode().trim())) {
                    ErrorCodeUtil.handleSpecialCode(context, serverResponse.getCode().trim());
                }
                // mobileData holds a Base64 ISO 8583 reply; decode or parse errors land in the
                // catch and end the run as a failure.
                byte[] b8583 = Base64Util.decode(serverResponse.getMobileData());
                UnionPayBean unionPayBean8583 = Iso8583Parser.parse(b8583, null);
                // Response code 00 is success; 97 gets its own failure text, and any other code
                // gets the generic one.
                if ("00".equals(unionPayBean8583.responseCode)) {
                    String switchingData = unionPayBean8583.getSwitchingData();
                    // An empty switching data field counts as a work key failure via onPinEntry.
                    if (!TextUtils.isEmpty(switchingData)) {
                        LogUtils.debug(TAG, "pinMacKey received");
                        splitKeys(switchingData);
                        // splitKeys runs first, so a string shorter than 48 characters throws and
                        // fails the run before loading. The whole string goes to the controller,
                        // and success arrives in onLoad.
                        controller.loadPinAndMacKey(switchingData);
                    } else {
                        onPinEntry();
                    }
                } else if ("97".equals(unionPayBean8583.responseCode)) {
                    callback.onInitResult(false, context.getString(R.string.initial_fail_97));
                    controller.disconnect();
                } else {
                    callback.onInitResult(false, context.getString(R.string.initial_fail));
                    controller.disconnect();
                }
            } else {
                callback.onInitResult(false, context.getString(R.string.initial_fail));
                controller.disconnect();
            }
        } catch (Exception e) {
            String error = "decoding8583.error" + Log.getStackTraceString(e);
            callback.onInitResult(false, context.getString(R.string.initial_fail));
            controller.disconnect();
        }
    }
    
    // Layout: pin key (16), pin key check (8), mac key (16), mac key check (8)
    private void splitKeys(String keys) {
        // Needs at least 48 characters; a shorter string throws StringIndexOutOfBoundsException,
        // which handleSignInResponse catches as a failure. Characters past 48 are ignored.
        pinKey = keys.substring(0, 16);
        pinKeyCheck = keys.substring(16, 24);
        macKey = keys.substring(24, 40);
        macKeyCheck = keys.substring(40, 48);
    }
    
}
