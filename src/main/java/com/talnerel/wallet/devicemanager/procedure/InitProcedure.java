/*
 * Initializes a POS terminal through a chain of device callbacks. The chain connects, reads the
 * serial number and fetches terminal parameters from the server on a background thread. It then
 * loads the master key, reads the batch and trace numbers and writes them back, and sends an ISO
 * 8583 sign-in on a second thread. Finally it splits the returned working keys, loads them and
 * saves a Pos record. Fields filled by earlier steps are read by later ones, and init must run
 * before startProcedure. Every failure calls initial(false, …), and most failures also request a
 * disconnect, whose callback ends the run with closeDev.
 */
package com.talnerel.wallet.devicemanager.procedure;

import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.UpdateArgsBean;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.service.InitialInterface;
import com.talnerel.wallet.service.ProcedureType;
import com.talnerel.wallet.util.DeviceType;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the manager's PosResultListener: each success callback issues the next manager command,
 * and each failure callback stops the chain.
 */
public class InitProcedure implements PosResultListener {
    /**
     * Assigned only in InitProcedure(manager), so before the first run startProcedure passes
     * swichDeviceType a null manager.
     */
    private PosDeviceManager manager;

    private Context context;
    private DevInfo chooseDevice;
    private HttpClientBean httpClientBean;
    private UpdateArgsBean updateArgsObj;
    private ExtendPayBean extendPayBean;

    private String deviceType;
    private String identifier;
    private String name;
    private String sn;

    /**
     * masterKey, posCati and shopNo come from the server's parameter response in handlerResult;
     * sign-in and onSuccess read them later.
     */
    private String masterKey;
    private String posCati;
    private String shopNo;

    /**
     * Set in writeBatchNoAndSerailNoSuccess after the sign-in thread has already been started with
     * the same values passed as arguments.
     */
    private String batchNo;
    private String systemTrackingNumber;

    /**
     * Cut from the sign-in switching data by setWorkKey; the PIN pair feeds toLoadPinKey and the
     * MAC pair feeds loadPinKeySuccess, so both stay null until sign-in succeeds.
     */
    private String pinKey;
    private String wkeyChecksum_pin;
    private String macKey;
    private String wkeyChecksum_mac;

    private InitialInterface initialInterface;


    private static final String TAG = "PosDevice.Init";

    /**
     * The holder class is loaded only on the first getInstance call, so the shared instance is
     * created lazily; the public constructor still allows separate instances with their own state.
     */
    public static InitProcedure getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final InitProcedure sInstance = new InitProcedure();
    }

    public InitProcedure() {
    }

    /**
     * @param chooseDevice    需要初始化的设备
     * @param initialInterface 初始化回调
     * @return InitProcedure 初始化流程
     */
    public InitProcedure init(Context context, DevInfo chooseDevice
            , String deviceType, InitialInterface initialInterface) {
        // Keeping the application context means a long-lived instance does not hold on to the
        // caller's shorter-lived context; a null context argument throws here.
        this.context = context.getApplicationContext();
        this.chooseDevice = chooseDevice;
        this.initialInterface = initialInterface;
        this.deviceType = deviceType;
        return this;
    }

    /**
     * 开始初始化流程
     */
    public void startProcedure(ProcedureType procedureType) {

        DeviceType.swichDeviceType(context, chooseDevice.getName(), manager, this, new DeviceType.DeviceTypeListener() {
            @Override
            public void todo(PosDeviceManager manager) {
                InitProcedure(manager);
            }
        });
    }

    /**
     * Stores the manager so every callback below can use it, then resets the beans, initializes
     * the manager and connects; the outcome arrives in connectResuleSuccess or connectResultFail.
     */
    public void InitProcedure(PosDeviceManager manager) {
        this.manager = manager;

        identifier = chooseDevice.getId();
        name = chooseDevice.getName();

        Utils.isLogInfo(TAG, "*********************************************************************************************", true);
        Utils.isLogInfo(TAG, "*******                              设备初始化流程开始                                 ******", true);
        Utils.isLogInfo(TAG, "*********************************************************************************************", true);
        setData();
        manager.init();
        manager.connect(chooseDevice);
    }

    /**
     * Fresh beans per run; updateArgsObj serves only as the parser for the parameter response.
     */
    private void setData() {
        httpClientBean = new HttpClientBean();
        updateArgsObj = new UpdateArgsBean();
    }

    @Override
    public void connectResuleSuccess() {
        Utils.LogInfo(TAG, "设备连接成功");
        // The serial number is requested only after a connection, and getSnSuccess or getSnFail
        // continues from there.
        manager.getSn();
    }

    @Override
    public void connectResultFail() {
        Utils.LogError(TAG, "设备连接失败");
        // Only reports the failure; no disconnect is requested on this path, so closeDev is not
        // triggered from here.
        initialInterface.initial(false, context.getString(R.string.initial_fail));
    }

    @Override
    public void getSnSuccess(final String sn) {
        Utils.LogInfo(TAG, "Sn获取成功:" + sn);
        this.sn = sn;
        toUpdateArgs(sn);
    }

    /**
     * Runs the blocking server request on a new thread rather than on the thread that delivered
     * the serial-number callback.
     */
    private void toUpdateArgs(final String sn) {
        new java.lang.Thread() {
            public void run() {
                updateArgs(sn);
            }

        }.start();
    }

    /**
     * 获取sn上传服务器参数
     */
    public void updateArgs(final String sn) {
        // Any exception from the request or from handlerResult, including JSON parsing, lands in
        // the catch, which reports failure and disconnects.
        try {
            String resJsonStr = ServerInterface.updateArgs(context, Utils.getBaseUrl(context)
                    , SaveInfoUtil.getUserId(context), sn, SaveInfoUtil.getLoginKey(context));
            handlerResult(resJsonStr);

        } catch (Exception e) {
            Utils.isLogError(TAG, "更新参数服务失败:" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
            manager.disconnect();
        }
    }

    /**
     * A null response fails at once. Code "00" either reports an embedded errorMessage or loads
     * the master key. Any other code shows the force-offline dialog or reports the server message,
     * falling back to the generic text.
     */
    private void handlerResult(String resJsonStr) throws Exception {
        Utils.isLogInfo(TAG, "resJsonStr:" + resJsonStr, false);
        if (resJsonStr != null) {
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);

            // The code is trimmed before comparing, so " 00 " also counts as success; a missing
            // code makes trim throw, which updateArgs catches.
            if ("00".equals(httpClientBean.getCode().trim())) {

                // A plain substring test on the raw text, so mobileData containing "errorMessage"
                // anywhere takes this branch; getString then throws if the text is not a JSON
                // object with that key.
                if (httpClientBean.getMobileData().contains("errorMessage")) {
                    String errorMsg = new JSONObject(httpClientBean.getMobileData()).getString("errorMessage");
                    initialInterface.initial(false, errorMsg);
                    manager.disconnect();
                } else {
                    UpdateArgsBean ua = updateArgsObj.getUpdateArgsBean(httpClientBean.getMobileData());
                    posCati = ua.getPosCati();
                    shopNo = ua.getShopNo();
                    masterKey = ua.getmKey();

                    Utils.isLogDebug(TAG, "****************主密钥*****************", false);
                    Utils.isLogDebug(TAG, "终端号：" + posCati, false);
                    Utils.isLogDebug(TAG, "商户号：" + shopNo, false);
                    Utils.isLogDebug(TAG, "主密钥：******", false);
                    Utils.isLogDebug(TAG, "****************主密钥*****************", false);

                    // A null or empty master key is handled exactly like a failed device injection
                    // by calling loadMainKeyFail directly.
                    if (masterKey != null && !masterKey.equals("")) {
                        manager.loadMainKey(masterKey);
                    } else {
                        loadMainKeyFail();
                    }
                }
            } else {
                // On the force-quit path only the dialog is shown: no initial callback and no
                // disconnect follow.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
                } else {
                    if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg())) {
                        initialInterface.initial(false, httpClientBean.getMsg());
                        manager.disconnect();
                    } else {
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                        manager.disconnect();
                    }
                }
            }
        } else {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
            manager.disconnect();
        }
    }

    @Override
    public void getSnFail() {
        Utils.LogError(TAG, "Sn获取失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void disConnectSuccess() {
        Utils.LogInfo(TAG, "设备断开连接");
        Utils.isLogInfo(TAG, "*********************************************************************************************", true);
        Utils.isLogInfo(TAG, "*******                              设备初始化流程结束                                 ******", true);
        Utils.isLogInfo(TAG, "*********************************************************************************************", true);
        // Final step of every run that requested a disconnect, whether it succeeded or failed.
        initialInterface.closeDev();
    }

    @Override
    public void loadMainKeySuccess() {
        Utils.LogInfo(TAG, "主密钥注入成功");
        // Batch and trace numbers are read only after the master key is in, and then written back
        // in the next step.
        manager.readBatchNoAndSerailNo();
    }

    @Override
    public void loadMainKeyFail() {
        Utils.LogError(TAG, "主密钥注入失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void toLoadPinKey() {
        manager.loadPinKey(pinKey, wkeyChecksum_pin);
    }

    @Override
    public void readBatchNoAndSerailNoSuccess(String BatchNo, String SerailNo) {
        Utils.LogInfo(TAG, "读取批次流水成功");
        Utils.LogInfo(TAG, "批次号：" + BatchNo);
        Utils.LogInfo(TAG, "流水号：" + SerailNo);

        // Writes back exactly the values just read before sign-in uses them.
        manager.writeBatchNoAndSerailNo(BatchNo, SerailNo);
    }

    @Override
    public void readBatchNoAndSerailNoFail() {
        Utils.LogError(TAG, "读取批次流水失败失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void writeBatchNoAndSerailNoSuccess(String BatchNo, String SerailNo) {
        Utils.LogInfo(TAG, "写入批次流水成功");
        // The thread gets the serial and batch numbers as arguments, so it does not depend on the
        // two fields assigned just after it starts; onSuccess reads those fields later.
        toBuildSigninData(SerailNo, BatchNo);
        systemTrackingNumber = SerailNo;
        batchNo = BatchNo;
    }

    @Override
    public void writeBatchNoAndSerailNoFail() {
        Utils.LogError(TAG, "写入批次流水失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    /**
     * The AID and RID callbacks form their own chain: clear AIDs, add AIDs, clear public keys, add
     * public keys, each failure stopping with a disconnect.
     */
    @Override
    public void clearAIDsSuccess() {
        Utils.LogInfo(TAG, "清除AID成功");
        manager.addAid();
    }

    @Override
    public void clearAIDsFail() {
        Utils.LogError(TAG, "清除AID失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void addAIDsSuccess() {
        Utils.LogInfo(TAG, "添加AID成功");
        manager.clearPubKey();
    }

    @Override
    public void addAIDsFail() {
        Utils.LogError(TAG, "添加AID失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void clearPublicKeySuccess() {
        Utils.LogInfo(TAG, "清除RID成功");
        manager.addPubKey();
    }

    @Override
    public void clearPublicKeyFail() {
        Utils.LogError(TAG, "清除RID失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void addPublicKeySuccess() {
        Utils.LogInfo(TAG, "添加RID成功");
        // Ends the RID chain through the same path as working-key success, so onSuccess saves the
        // record and disconnects.
        loadPinAndMacKeySuccess();
    }

    @Override
    public void addPublicKeyFail() {
        Utils.LogError(TAG, "添加RID失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    /**
     * 发起签到组包
     */
    private void toBuildSigninData(final String serailNo, final String batchNo) {
        Utils.LogInfo(TAG, "发起签到...");
        new java.lang.Thread() {
            public void run() {
                buildSigninData(serailNo, batchNo);
            }

        }.start();
    }

    /**
     * 签到8583组包
     *
     * @param systemTrackingNumber 系统跟踪号
     * @param batchNo              批次号
     */
    private void buildSigninData(String systemTrackingNumber, String batchNo) {

        // Builds a SIGN_IN message from the terminal id, merchant id, batch and trace numbers. It
        // encodes the message to bytes and sends them as a hex string, and any failure in
        // building, sending or the request reports failure and disconnects.
        try {
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(TransType.SIGN_IN);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);//系统追踪号
            unionPayBean.setCardAcceptorTerminalId(posCati);//终端号
            unionPayBean.setCardAcceptorId(shopNo);//商户号
            unionPayBean.setMsgTypeCode("00");//消息类型
            unionPayBean.setBatchNo(batchNo);//批次号
            unionPayBean.setNetMngInfoCode("001");//网络管理信息码 001 签到
            unionPayBean.setOperator("01 ");//操作员
            extendPayBean.setUnionPayBean(unionPayBean);
            byte[] reqData = PosMessageEncoder.encoding(extendPayBean, null);
            String reqDataStr = ISO8583Utile.bytesToHexString(reqData);
            // Request id is a plain concatenation, e.g. terminal "12345678", batch "000001" and
            // trace "000123" give "12345678000001000123".
            String ranmomId = posCati + batchNo + systemTrackingNumber;
            String resJsonStr = ServerInterface.signin(context, Utils.getBaseUrl(context)
                    , SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context), reqDataStr, ranmomId);
            Utils.isLogInfo(TAG, "签到结果:" + resJsonStr, false);
            decoding8583(resJsonStr);
        } catch (Exception e) {
            Utils.isLogError(TAG, "组装报文error:" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
            manager.disconnect();
        }
    }

    /**
     * 签到解析
     */
    private void decoding8583(String resJsonStr) {
        try {
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            // Unlike handlerResult, the force-offline dialog does not stop the flow here; decoding
            // still proceeds on the same response.
            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            }
            String mobileData = httpClientBean.getMobileData();
            UnionPayBean unionPayBean = PosMessageDecoder
                    .decoding(ISO8583Utile.hexStringToByte(mobileData), null);
            // Only "00" continues to key loading, and "97" gets its own failure text. Any other
            // code, or a null responseCode, uses the generic failure text.
            if ("00".equals(unionPayBean.responseCode)) {
                String pinmackey = unionPayBean.getSwitchingData();
                Utils.LogInfo(TAG, "pinmackey received: " + (pinmackey != null && !pinmackey.equals("")));
                // The whole switching-data string goes to the device, while setWorkKey keeps the
                // split parts for the separate PIN and MAC loading path.
                if (pinmackey != null && !pinmackey.equals("")) {
                    setWorkKey(pinmackey);
                    manager.loadPinAndMacKey(pinmackey);
                } else {
                    loadPinAndMacKeyFail();
                }
            } else if ("97".equals(unionPayBean.responseCode)) {

                initialInterface.initial(false, context.getString(R.string.initial_fail_97));
                manager.disconnect();
            } else {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
                manager.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "decoding8583.error" + Log.getStackTraceString(e));
            initialInterface.initial(false, context.getString(R.string.initial_fail));
            manager.disconnect();
        }
    }

    /**
     * Fixed offsets over the hex string: a 48-character value gives 16 characters of PIN key, 8 of
     * PIN check, 16 of MAC key and 8 of MAC check. A shorter value makes substring throw, which
     * decoding8583 catches as a failure.
     */
    private void setWorkKey(String pinmackey) {
        pinKey = pinmackey.substring(0, 16);
        wkeyChecksum_pin = pinmackey.substring(16, 24);
        macKey = pinmackey.substring(24, 40);
        wkeyChecksum_mac = pinmackey.substring(40, 48);
        Utils.isLogInfo(TAG, "****************工作密钥*****************", false);
        Utils.isLogInfo(TAG, "pinKey = ******", false);
        Utils.isLogInfo(TAG, "wkeyChecksum_pin = " + wkeyChecksum_pin, false);
        Utils.isLogInfo(TAG, "macKey = ******", false);
        Utils.isLogInfo(TAG, "wkeyChecksum_mac = " + wkeyChecksum_mac, false);
        Utils.isLogInfo(TAG, "****************工作密钥*****************", false);
    }

    @Override
    public void loadPinAndMacKeySuccess() {
        Utils.LogInfo(TAG, "注入工作密钥成功");
        onSuccess();
    }

    @Override
    public void loadPinAndMacKeyFail() {
        Utils.LogError(TAG, "注入工作密钥失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void loadPinKeySuccess() {
        Utils.LogInfo(TAG, "注入Pin密钥成功");
        // On the separate key path a loaded PIN key leads to loading the MAC key with its check
        // value, and loadMacKeySuccess then finishes through onSuccess.
        manager.loadMacKey(macKey, wkeyChecksum_mac);
    }

    @Override
    public void loadPinKeyFail() {
        Utils.LogError(TAG, "注入Pin密钥失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    @Override
    public void loadMacKeySuccess() {
        Utils.LogInfo(TAG, "注入Mac密钥成功");
        onSuccess();
    }

    @Override
    public void loadMacKeyFail() {
        Utils.LogError(TAG, "注入Mac密钥失败");
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    /**
     * Catch-all from the manager: logs where the error arose, reports generic failure and
     * disconnects.
     */
    @Override
    public void catchException(String errWhere, String errmsg) {
        Utils.LogError(TAG, errWhere + errmsg);
        initialInterface.initial(false, context.getString(R.string.initial_fail));
        manager.disconnect();
    }

    /**
     * Reachable from loadPinAndMacKeySuccess, loadMacKeySuccess and addPublicKeySuccess. It first
     * marks every stored terminal of this user and merchant as not connected, then saves a new
     * record flagged 1 with all values gathered during the run. It reports success before
     * disconnecting, and the disconnect callback then calls closeDev.
     */
    public void onSuccess() {
        Pos posObj = new Pos();
        posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context)
                , SaveInfoUtil.getMerchantCode(context));
        Pos mypos = new Pos();
        mypos.setIdentifier(identifier);
        mypos.setUsername(SaveInfoUtil.getUserId(context));
        mypos.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
        mypos.setDeviceType(deviceType);
        mypos.setName(name);
        mypos.setSn(sn);
        mypos.setMasterKey(masterKey);
        mypos.setPosCati(posCati);
        mypos.setShopNo(shopNo);

        mypos.setBatchNo(batchNo);
        mypos.setSystemTrackingNumber(systemTrackingNumber);
        mypos.setPinKey(pinKey);
        mypos.setMacKey(macKey);
        mypos.setIsConnect(1);
        mypos.setInitialTime(formatCurrentTime());
        mypos.addToDataBase(context);
        initialInterface.initial(true, context.getString(R.string.initial_succ));
        Utils.LogInfo(TAG, "设备初始化成功");
        manager.disconnect();
    }

    /**
     * Formats the current time with the device's default locale and time zone as a 19-character
     * pattern such as "yyyy-MM-dd HH:mm:ss", creating a new formatter on each call.
     */
    public String formatCurrentTime() {
        Date nowTime = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return time.format(nowTime);
    }
}
