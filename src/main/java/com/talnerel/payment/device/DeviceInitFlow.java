/*
 * Runs a payment terminal's first-time setup as a chain of callbacks: each success handler sends
 * the next command to the DeviceController, and most failure handlers report failure to the
 * FlowCallback and disconnect. Following the handlers, the chain runs connect, read serial number,
 * load master key, read and write batch and trace numbers, sign in over ISO 8583, load PIN and MAC
 * keys, then save a Pos record. A parallel path, started from onTimeout, fetches terminal
 * parameters and the master key from the server. Fields filled at each step feed later steps and
 * the saved record. setup must run before connectDevice, and again after onFlowEnd clears the
 * listener.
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
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.request.ServerRequests;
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

public class DeviceInitFlow implements DeviceCallback {

    /**
     * Log tag shared by every message this flow writes.
     */
    private static final String TAG = "q";

    private Context context;
    private String shopNo;
    private BaseInfo baseInfo;
    /**
     * Overwritten by each parsed server reply, from both the parameter fetch and the sign-in.
     */
    private HttpClientBean httpResponse;
    /**
     * Used only as a parser for the parameter reply; resetResponses must create it before
     * handleUpdateArgsResponse runs, or that call fails with a null pointer.
     */
    private UpdateArgsBean updateArgs;
    private DevInfo devInfo;
    private String sn;
    private String masterKey;
    /**
     * Terminal id from the parameter reply; it goes into the sign-in message, the journal key and
     * the saved record.
     */
    private String posCati;
    private String batchNo;
    private String deviceId;
    private String deviceType;
    private String deviceName;
    /**
     * The four key fields are filled only by splitPinMacKey and read by the PIN and MAC load steps
     * and by saveDevice.
     */
    private String pinKey;
    private String macKey;
    private String pinKeyTail;
    private String macKeyTail;
    private String serialNo;

    private ExtendPayBean extendPayBean;
    private DeviceController terminalManager;
    private FlowCallback listener;

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, and the JVM's class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final DeviceInitFlow INSTANCE = new DeviceInitFlow();
    }

    public static DeviceInitFlow getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Formats the current moment with the pattern yyyy-MM-dd HH:mm:ss in the default time zone; a
     * new formatter is made per call because SimpleDateFormat is not thread-safe.
     */
    public String currentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String date = simpleDateFormat.format(now);
        return date;
    }

    public DeviceInitFlow setup(Context context, BaseInfo baseInfo, DevInfo devInfo, String deviceType, FlowCallback listener) {
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.baseInfo = baseInfo;
        this.devInfo = devInfo;
        this.listener = listener;
        this.deviceType = deviceType;
        return this;
    }

    public void connectDevice() {
        // On the first call terminalManager is still null; the controller delivered to
        // onControllerReady becomes the one used by every later step.
        DeviceConnector.obtainController(context, devInfo.getName(), terminalManager, this, new DeviceConnector.ControllerListener() {
            @Override
            public void onControllerReady(DeviceController deviceController) {
                startInit(deviceController);
            }
        });
    }

    @Override
    public void onConnect() {
        LogUtils.debug(TAG, "添加RID成功");
        // Goes straight to onLoad, which saves the device and reports success.
        onLoad();
    }

    @Override
    public void onBegin() {
        LogUtils.error(TAG, "添加AID失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onFailure(String s) {

    }

    @Override
    public void onRetry() {
        LogUtils.debug(TAG, "添加AID成功");
        terminalManager.clearPubKey();
    }

    @Override
    public void onSkip() {
        LogUtils.error(TAG, "清除RID失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onPause() {
        LogUtils.debug(TAG, "清除AID成功");
        terminalManager.addAid();
    }

    @Override
    public void onInit() {
        LogUtils.error(TAG, "清除AID失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onResume() {
        //获取Sn
        LogUtils.error(TAG, "Sn获取失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onMessage(String param) {
        //获取Sn
        LogUtils.debug(TAG, "Sn获取成功:" + param);
        sn = param;
        // The serial number is stored here and later passed to the parameter fetch and to the
        // saved record; the key loaded is a fixed literal.
        terminalManager.loadMasterKey("MASTER_KEY_PLACEHOLDER");
    }

    @Override
    public void onRelease() {
        //清除RID
        LogUtils.debug(TAG, "清除RID成功");
        terminalManager.addPubKey();
    }

    @Override
    public void onPrint() {
        LogUtils.error(TAG, "添加RID失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onWait() {
        LogUtils.error(TAG, "注入Mac密钥失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onPrepare() {
        LogUtils.debug(TAG, "注入Pin密钥成功");
        terminalManager.loadMacKey(macKey, macKeyTail);
    }

    @Override
    public void onLoad() {
        //注入工作密钥
        LogUtils.debug(TAG, "注入工作密钥成功");
        saveDevice();
    }

    @Override
    public void onStatus(int i, String s) {

    }

    @Override
    public void onCode(int i, String s) {

    }

    @Override
    public void onErrorDetail(String s, String s1) {
        LogUtils.error(TAG, s + s1);
    }

    @Override
    public void onNotify(String param) {


    }

    @Override
    public void onWarn(String param) {
        LogUtils.error(TAG, "注入约定秘钥失败");
        // Unlike most failure handlers, this one does not disconnect.
        listener.onResult(false, context.getString(R.string.initial_fail));
    }


    @Override
    public void onReadStacktraceFailed() {
        //读取批次流水
        LogUtils.error(TAG, "读取批次流水失败失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void saveBatchNoAndSerial(String param1, String param2) {
        LogUtils.debug(TAG, "读取批次流水成功");
        LogUtils.debug(TAG, "批次号：" + param1);
        LogUtils.debug(TAG, "流水号：" + param2);
        terminalManager.writeBatchNoAndSerailNo(param1, param2);
    }

    @Override
    public void onTimeout() {
        LogUtils.error(TAG, "注入约定秘钥成功");
        // Starts the server parameter fetch for the serial number read in onMessage; sn is null if
        // that step has not run.
        startUpdateArgs(sn);
    }

    @Override
    public void onFlowEnd() {
        LogUtils.debug(TAG, "设备断开连接");
        LogUtils.info(TAG, "*********************************************************************************************");
        LogUtils.info(TAG, "*******                              设备初始化流程结束                                 ******");
        LogUtils.info(TAG, "*********************************************************************************************");
        // Clears the listener after notifying it; any callback arriving later would throw a
        // NullPointerException until setup is called again.
        listener.onFinish();
        listener = null;
    }

    @Override
    public void onUpdateSystemNoFailed() {
        LogUtils.error(TAG, "写入批次流水失败");
        // Shares the failure pattern used by most handlers: report initial_fail through the
        // listener, then drop the connection.
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    /**
     * Runs on the thread started by startSignIn; it reads posCati and shopNo, so the parameter
     * fetch must have filled them first.
     */
    private void signIn(final String serialNo, final String batchNo) {
        try {
            extendPayBean = new ExtendPayBean();
            final UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(TransType.SIGN_IN);
            unionPayBean.setSystemsTraceAuditNumber(serialNo);
            unionPayBean.setCardAcceptorTerminalId(posCati);
            unionPayBean.setCardAcceptorId(shopNo);
            unionPayBean.setMsgTypeCode("00");
            unionPayBean.setBatchNo(batchNo);
            // The message type, network code and operator values, including the trailing space in
            // the operator, are fixed in every sign-in request.
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01 ");
            extendPayBean.setUnionPayBean(unionPayBean);
            final String mobileData = Base64Util.encode(Iso8583Packer.pack(extendPayBean, null));
            // Journal key made by plain concatenation; for posCati 12345678, batch 000001 and
            // trace 000002 it gives 12345678000001000002.
            final String jnl = posCati + batchNo + serialNo;
            final String ret = ServerRequests.posServerData(context, baseInfo.getBaseUrl(), baseInfo.getUserName(), baseInfo.getLoginKey(), mobileData, jnl);
            LogUtils.debug(TAG, "签到结果:" + ret);
            handleSignInResponse(ret);
        } catch (Exception e) {
            LogUtils.error(TAG, "组装报文error:" + Log.getStackTraceString(e));
            listener.onResult(false, context.getString(R.string.initial_fail));
            terminalManager.disconnect();
        }
    }

    @Override
    public void onClose() {
        LogUtils.debug(TAG, "注入Mac密钥成功");
        // Reached after the MAC key loads; it is the last step of the sign-in key chain.
        saveDevice();
    }

    @Override
    public void onCancel() {
        LogUtils.debug(TAG, "主密钥注入成功");
        // Moves on to reading the batch and trace numbers, which then go through
        // saveBatchNoAndSerial and setBatchInfo.
        terminalManager.readBatchNoAndSerailNo();
    }


    @Override
    public void setBatchInfo(String param1, String param2) {
        LogUtils.debug(TAG, "写入批次流水成功");
        // The sign-in thread works from its arguments; the fields assigned next are read later by
        // saveDevice.
        startSignIn(param2, param1);
        serialNo = param2;
        batchNo = param1;
    }

    @Override
    public void onDisconnect() {
        LogUtils.error(TAG, "注入Pin密钥失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onSuccess() {
        LogUtils.debug(TAG, "设备连接成功");
        terminalManager.getSn();
    }

    @Override
    public void onPinEntry() {
        LogUtils.error(TAG, "注入工作密钥失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onCardInfo(CardType cardType, String pan, String money, String track2, String sequence, String s5) {

    }

    @Override
    public void onCardDetect() {
        // Loads the PIN half first; its success callback onPrepare then loads the MAC half.
        terminalManager.loadPinKey(pinKey, pinKeyTail);
    }

    @Override
    public void onCardRead() {
        //主密钥注入
        LogUtils.error(TAG, "主密钥注入失败");
        listener.onResult(false, context.getString(R.string.initial_fail));
        terminalManager.disconnect();
    }

    @Override
    public void onCardInsert() {

    }

    @Override
    public void onFinish() {
        LogUtils.error(TAG, "设备连接失败");
        // Reports failure without disconnecting.
        listener.onResult(false, context.getString(R.string.initial_fail));
    }

    /**
     * Called once per startInit, so values parsed in an earlier run are not reused.
     */
    private void resetResponses() {
        httpResponse = new HttpClientBean();
        updateArgs = new UpdateArgsBean();
    }

    public void saveDevice() {
        // Marks every stored device of this user and merchant as not connected before adding the
        // new one as connected, so only the new record has the connected flag set.
        new Pos().setAllNotConnect(context, baseInfo.getUserName(),baseInfo.getCustomerNo());
        Pos mPos = new Pos();
        mPos.setIdentifier(deviceId);
        mPos.setUsername(baseInfo.getUserName());
        mPos.setMerchantCode(baseInfo.getCustomerNo());
        mPos.setDeviceType(deviceType);
        mPos.setName(deviceName);
        mPos.setSn(sn);
        mPos.setMasterKey(masterKey);
        mPos.setPosCati(posCati);
        mPos.setShopNo(shopNo);
        mPos.setBatchNo(batchNo);
        mPos.setSystemTrackingNumber(serialNo);
        mPos.setPinKey(pinKey);
        mPos.setMacKey(macKey);
        mPos.setIsConnect(1);
        mPos.setIsInitial(1);
        mPos.setInitialTime(currentTime());
        mPos.addToDataBase(context);
        // Success is reported only after the database insert returns.
        listener.onResult(true, context.getString(R.string.initial_succ));
        LogUtils.debug(TAG, "设备初始化成功");
    }

    public void startInit(DeviceController deviceController) {
        terminalManager = deviceController;
        deviceId = devInfo.getId();
        deviceName = devInfo.getName();
        LogUtils.info(TAG, "*********************************************************************************************");
        LogUtils.info(TAG, "*******                              设备初始化流程开始                                 ******");
        LogUtils.info(TAG, "*********************************************************************************************");
        resetResponses();
        // init must come before connect; the result of connect arrives through onSuccess or
        // onFinish.
        deviceController.init();
        deviceController.connect(devInfo);
    }

    // Switching data layout: pin key (16), pin key tail (8), mac key (16), mac key tail (8)
    private void splitPinMacKey(final String pinMacKey) {
        // An input shorter than 48 characters throws here, and handleSignInResponse catches it as
        // a failed sign-in; characters past 48 are ignored by the split, but loadPinAndMacKey
        // still receives the whole string.
        pinKey = pinMacKey.substring(0, 16);
        pinKeyTail = pinMacKey.substring(16, 24);
        macKey = pinMacKey.substring(24, 40);
        macKeyTail = pinMacKey.substring(40, 48);
    }

    public void updateArgs(String sn) {
        try {
            // Blocking request; it is run only from the thread made in startUpdateArgs.
            final String ret = ServerRequests.initPosTms(context, baseInfo.getBaseUrl(), baseInfo.getUserName(), sn, baseInfo.getLoginKey());
            handleUpdateArgsResponse(ret);
        } catch (Exception e) {
            LogUtils.error(TAG, "更新参数服务失败:" + Log.getStackTraceString(e));
            listener.onResult(false, context.getString(R.string.initial_fail));
            terminalManager.disconnect();
        }
    }

    private void startSignIn(final String serialNo, final String batchNo) {
        LogUtils.debug(TAG, "发起签到...");
        // A new thread per sign-in keeps the blocking network call off the thread that delivered
        // the callback.
        new Thread() {
            @Override
            public void run() {
                signIn(serialNo, batchNo);
            }
        }.start();
    }

    private void startUpdateArgs(final String sn) {
        new Thread() {
            @Override
            public void run() {
                updateArgs(sn);
            }
        }.start();
    }

    private void handleSignInResponse(String ret) {
        try {
            if (!TextUtils.isEmpty(ret)) {
                Gson gson = new Gson();
                httpResponse = gson.fromJson(ret, HttpClientBean.class);
                // A recognised error code is handled, but parsing still goes on; the later ISO
                // 8583 decode decides the outcome.
                if (ErrorCodeUtil.isErrorCode(httpResponse.getCode().trim())) {
                    ErrorCodeUtil.handleErrorCode(context, httpResponse.getCode().trim());
                }

                UnionPayBean unionPayBean = Iso8583Parser.parse(Base64Util.decode(httpResponse.getMobileData()), null);
                // Response code 00 means success and carries the key data; 97 gets its own
                // message; any other code gets the generic failure.
                if ("00".equals(unionPayBean.responseCode)) {
                    String pinMacKey = unionPayBean.getSwitchingData();
                    LogUtils.debug(TAG, "pinMacKey = ******");
                    if (TextUtils.isEmpty(pinMacKey)) {
                        // Empty key data is routed to the same failure handler as a failed
                        // work-key load.
                        onPinEntry();
                    } else {
                        splitPinMacKey(pinMacKey);
                        terminalManager.loadPinAndMacKey(pinMacKey);
                    }
                } else if ("97".equals(unionPayBean.responseCode)) {
                    listener.onResult(false, context.getString(R.string.initial_fail_97));
                    terminalManager.disconnect();
                } else {
                    listener.onResult(false, context.getString(R.string.initial_fail));
                    terminalManager.disconnect();
                }

            } else {
                listener.onResult(false, context.getString(R.string.initial_fail));
                terminalManager.disconnect();
            }
        } catch (Exception e) {
            // The error text is built but not logged; the user sees only the generic failure.
            String error = "decoding8583.error" + Log.getStackTraceString(e);
            listener.onResult(false, context.getString(R.string.initial_fail));
            terminalManager.disconnect();
        }
    }

    /**
     * Exceptions from JSON parsing or a missing code propagate to updateArgs, which reports them
     * as a failure.
     */
    private void handleUpdateArgsResponse(String ret) throws Exception {
        if (!TextUtils.isEmpty(ret)) {
            Gson gson = new Gson();
            httpResponse = gson.fromJson(ret, HttpClientBean.class);
            if ("00".equals(httpResponse.getCode().trim())) {
                // A 00 reply whose payload contains errorMessage is a server-side rejection; the
                // message text is shown to the user as it is.
                if (httpResponse.getMobileData().contains("errorMessage")) {
                    JSONObject jsonObject = new JSONObject(httpResponse.getMobileData());
                    String err = jsonObject.getString("errorMessage");
                    listener.onResult(false, err);
                    terminalManager.disconnect();
                } else {
                    UpdateArgsBean updateArgsBean = updateArgs.getUpdateArgsBean(httpResponse.getMobileData());
                    posCati = updateArgsBean.getPosCati();
                    shopNo = updateArgsBean.getShopNo();
                    masterKey = updateArgsBean.getmKey();
                    if (TextUtils.isEmpty(masterKey)) {
                        // A missing master key goes to onCardRead, which reports the master-key
                        // failure and disconnects.
                        onCardRead();
                    } else {
                        terminalManager.loadMainKey(masterKey);
                    }
                }
            } else {
                // For a recognised error code only ErrorCodeUtil acts: the listener is not called
                // and the device stays connected.
                if (ErrorCodeUtil.isErrorCode(httpResponse.getCode().trim())) {
                    ErrorCodeUtil.handleErrorCode(context, httpResponse.getCode().trim());
                } else if (httpResponse.getMsg() == null || "".equals(httpResponse.getMsg())) {
                    listener.onResult(false, context.getString(R.string.initial_fail));
                    terminalManager.disconnect();
                } else {
                    listener.onResult(false, httpResponse.getMsg());
                    terminalManager.disconnect();
                }
            }

        } else {
            listener.onResult(false, context.getString(R.string.initial_fail));
            terminalManager.disconnect();
        }
    }

}
