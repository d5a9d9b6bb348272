/*
 * Sets up a card-reader device over Bluetooth for the current user: it connects, reads the SN,
 * fetches terminal parameters and a master key from the server, loads the key, and moves the trace
 * number on by one. It then signs in with an ISO 8583 message and loads the PIN and MAC working
 * keys that come back. Each step starts the next from a callback of BluetoothCommmanager, in a
 * fixed chain: connect, getSN, updateArgs, loadMainKey, readBatchNoAndSerailNo, writeBatchNo,
 * signin, loadMacKey. The steps share the instance fields, which each step fills for later ones.
 * Any failing step ends the run with initial(false, message), and the last step saves a Pos record
 * and reports initial(true, ...).
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.UpdateArgsBean;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InitialJinHongLinService implements BlueStateListenerCallback {

    private final static String TAG = "JinHongLin.Initia";

    private boolean firstInitial;
    private Context context;

    private String identifier;//设备唯一标识
    private String name;//设备名称
    private UpdateArgsBean updateArgsObj;//更新参数数据模型
    private String sn;//pos的sn值
    private String deviceType;
    private InitialInterface initialInterface;
    private HttpClientBean httpClientBean;//网络请求结果对象
    private String batchNo;
    private String systemTrackingNumber;
    private String posCati;
    private String shopNo;
    private String masterKey;
    private String pinKey;
    private String macKey;
    private ExtendPayBean extendPayBean;
    private DevInfo chooseDevice;
    private final boolean isLog = true;
    private String wkeyChecksum_pin;//pin密钥校验值
    private String wkeyChecksum_mac;//mac密钥校验值

    /**
     * Assigned in init from the shared BluetoothCommmanager instance, with this object as its
     * listener; every device command below goes through it.
     */
    private BluetoothCommmanager bluetoothComm = null;

    // 外部调用
    public void init(Context context, DevInfo chooseDevice, String deviceType, boolean firstInitial, InitialInterface initialInterface) {
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.firstInitial = firstInitial;
        this.initialInterface = initialInterface;
        this.deviceType = deviceType;
        updateArgsObj = new UpdateArgsBean();
        // The manager gets this object as its callback, so all later device results come back to
        // the overridden methods of this class.
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        // Only starts the chain; the outcome arrives later through initialInterface, not as a
        // return value.
        startOpenDev();
    }

    /**
     * 开始打开设备
     */
    private void startOpenDev() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // identifier and name are read here and kept in fields because onSuccess
                    // stores them in the saved Pos.
                    identifier = chooseDevice.getId();
                    name = chooseDevice.getName();
                    bluetoothComm.connect(identifier);
                } catch (Exception e) {
                    // Only exceptions thrown by connect itself end up here; a connection that
                    // fails later is reported through onBluetoothConectedFail.
                    initialInterface.initial(false, context.getString(R.string.initial_fail));
                }
            }
        }.start();


    }

    // 连接成功
    @Override
    public void onBluetoothConected() {
        // Next step of the chain: the device answers through onDeviceInfo.
        bluetoothComm.getSN();
    }

    // 连接失败
    @Override
    public void onBluetoothConectedFail() {
        if (isLog) {
            Utils.isLogError(TAG, "设备连接失败", isLog);
        }
        initialInterface.initial(false, context.getString(R.string.initial_fail));
    }

    // pos信息返回
    @Override
    public void onDeviceInfo(Map<String, String> deviceInfo) {
        // The map is walked with raw types and an unchecked cast; the loop stops at the first
        // entry whose key is exactly "SN".
        Set<?> set = deviceInfo.entrySet();
        Iterator<?> iterator = set.iterator();
        while (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, String> entry1 = (Map.Entry<String, String>) iterator.next();
            if ("SN".equals(entry1.getKey())) {
                sn = entry1.getValue();
                break;
            }
        }
        if (isLog) {
            Utils.isLogInfo(TAG, "sn获取成功:" + sn, isLog);
        }
        // If no "SN" key is present, or its value is empty, the run fails here and the server is
        // never called.
        if (sn != null && !sn.isEmpty()) {
            updateArgs(sn);
        } else {
            if (isLog) {
                Utils.isLogError(TAG, "sn获取失败:" + sn, isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //拉取参数
    private void updateArgs(String sn) {
        String resJsonStr = null;
        try {
            // Blocking HTTP call that sends the user id, the SN and the login key; a network or
            // parsing exception is caught below and reported as a failure.
            resJsonStr = ServerInterface.updateArgs(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context), sn, SaveInfoUtil.getLoginKey(context));
            handlerResult(resJsonStr);
        } catch (Exception e) {
            if (isLog) {
                Utils.isLogError(TAG, "updateArgs.error:" + Log.getStackTraceString(e), isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }


    }

    private void handlerResult(String resJsonStr) throws Exception {
        // A null response is treated as failure. A null code from getCode makes trim throw;
        // updateArgs catches that and reports a failure.
        if (resJsonStr != null) {
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            if ("00".equals(httpClientBean.getCode().trim())) {
                // A "00" code can still carry an error: when the mobile data text contains
                // "errorMessage", it is parsed as JSON and that message is reported instead.
                if (httpClientBean.getMobileData().contains("errorMessage")) {
                    JSONObject jsonObject = new JSONObject(httpClientBean.getMobileData());
                    String errorMsg = jsonObject.getString("errorMessage");
                    initialInterface.initial(false, errorMsg);
                } else {
                    // posCati, shopNo and masterKey from this response are used by the sign-in
                    // message, the key load and the saved Pos.
                    UpdateArgsBean ua = updateArgsObj.getUpdateArgsBean(httpClientBean.getMobileData());
                    posCati = ua.getPosCati();
                    shopNo = ua.getShopNo();
                    masterKey = ua.getmKey();
                    if (isLog) {
                        Utils.isLogInfo(TAG, "updateArgs.posCati:" + posCati, isLog);
                        Utils.isLogInfo(TAG, "updateArgs.shopNo:" + shopNo, isLog);
                    }

                    injectMasterKey();
                }
            } else {
                // Codes that Utils.isForceQuit accepts open the forced-offline dialog and do not
                // call initialInterface. Other codes report the server's msg, or the generic
                // failure text when msg is null or empty.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
                } else {
                    if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg())) {
                        initialInterface.initial(false, httpClientBean.getMsg());
                    } else {
                        initialInterface.initial(false, context.getString(R.string.initial_fail));
                    }
                }

            }
        } else {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    // 主秘钥下载
    private void injectMasterKey() {
        // masterKey is a hex string from the server, converted to bytes before it is sent to the
        // device.
        byte[] sendBuf = Utils.hexStr2Bytes(masterKey);
        bluetoothComm.loadMainKey(sendBuf);
    }

    // 主秘钥下载成功
    @Override
    public void onLoadMasterKeySucc(Boolean isSucess) {
        if (isSucess) {
            if (isLog) {
                Utils.isLogInfo(TAG, "主密钥设置成功", isLog);
            }
            // The master key must be loaded before the batch and trace numbers are read, because
            // onLoadMasterKeySucc is the only caller of this step.
            startSignIn();
        } else {
            if (isLog) {
                Utils.isLogError(TAG, "主密钥设置失败", isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }


    private void startSignIn() {
        if (isLog) {
            Utils.isLogInfo(TAG, "读取批次流水号", isLog);
        }
        bluetoothComm.readBatchNoAndSerailNo();
    }


    //获取批次流水号
    @Override
    public void getGetSucess(boolean isSucess, String batchData, String searialData) {
        if (isSucess) {
            if (isLog) {
                Utils.isLogInfo(TAG, "批次号：" + batchData.toString() + ",流水号：" + searialData.toString(), isLog);
            }
            // Both values are kept as returned by the device; the trace number is incremented in
            // updateSysNoToPOS.
            systemTrackingNumber = searialData;
            batchNo = batchData;
            updateSysNoToPOS();
        } else {
            if (isLog) {
                Utils.isLogError(TAG, "读取批次流水号", isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }

    }

    //流水号自增1后写回pos
    private void updateSysNoToPOS() {
        try {
            if (isLog) {
                Utils.isLogInfo(TAG, "更新批次流水号", isLog);
            }
            // Example: a trace number of "000123" parses to 123, and the formatted form of 124 is
            // written back with the unchanged batch number. That incremented value is also what
            // the sign-in message and the saved Pos use. A non-numeric value throws
            // NumberFormatException and ends the run here.
            int sysNoBig = Integer.parseInt(systemTrackingNumber);
            systemTrackingNumber = Utils.formatSystemTrackingNo(sysNoBig + 1);
            bluetoothComm.writeBatchNo(batchNo, systemTrackingNumber);

        } catch (Exception e) {
            if (isLog) {
                Utils.isLogError(TAG, "updateSysNoToPOS.error:" + Log.getStackTraceString(e), isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }

    }

    //批次号流水号写入成功
    @Override
    public void onSetSucc(Boolean isSucess) {
        if (isSucess) {
            if (isLog) {
                Utils.isLogInfo(TAG, "批次流水号写入成功", isLog);
            }
            // buildSigninData makes a blocking HTTP request, so it runs on its own thread and not
            // on the thread that delivered this callback.
            new Thread() {

                public void run() {
                    buildSigninData();
                }

                ;
            }.start();

        } else {
            if (isLog) {
                Utils.isLogError(TAG, "批次流水号写入失败", isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }

    }

    //签到组装报文
    protected void buildSigninData() {
        try {

            // extendPayBean is a field, so the sign-in request built here stays reachable after
            // this method returns.
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(TransType.SIGN_IN);//签到
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);//流水号
            unionPayBean.setCardAcceptorTerminalId(posCati);//pos号
            unionPayBean.setCardAcceptorId(shopNo);//商户号
            unionPayBean.setMsgTypeCode("00");//交易类型码
            unionPayBean.setBatchNo(batchNo);//批次号
            unionPayBean.setNetMngInfoCode("001");//网络管理信息码
            unionPayBean.setOperator("01 ");//操作员号  带空格
            extendPayBean.setUnionPayBean(unionPayBean);
            // The encoded ISO 8583 bytes travel as a hex string inside the HTTP request.
            byte[] eightData = PosMessageEncoder.encoding(extendPayBean, null);
            String reqDataStr = ISO8583Utile.bytesToHexString(eightData);
            // The request id joins terminal number, batch number and trace number; for example
            // "T1", "000001" and "000124" give "T1000001000124".
            String ranmomId = posCati + batchNo + systemTrackingNumber;
            String resJsonStr = ServerInterface.signin(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context), reqDataStr, ranmomId);
            decoding8583(resJsonStr);
        } catch (Exception e) {
            if (isLog) {
                Utils.isLogError(TAG, "组装报文error:" + Log.getStackTraceString(e), isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //解析8583
    private void decoding8583(String resJsonStr) {
        try {
            // A force-quit code opens the offline dialog, but execution goes on and the mobile
            // data is still decoded. Errors in decoding, including null fields, land in the catch
            // below.
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            }
            String mobileData = httpClientBean.getMobileData();
            byte[] mobileDatas = ISO8583Utile.hexStringToByte(mobileData);
            UnionPayBean unionPayBean = PosMessageDecoder.decoding(mobileDatas, null);

            // Response code "00" proceeds to key loading; "97" gets its own failure text; any
            // other code gets the generic failure text.
            if ("00".equals(unionPayBean.responseCode)) {
                // 前24位为pin密钥及其校验值, 后24位为mac密钥及其校验值
                String pinmackey = unionPayBean.getSwitchingData();
                // The switching data is expected to hold at least 48 hex characters. pinKey is
                // characters 0 to 23, a 16-character key followed by its 8-character check value.
                // macKey is characters 24 to 47, laid out the same way. A shorter string makes
                // substring throw, which ends the run as a failure.
                pinKey = pinmackey.substring(0, 16) + pinmackey.substring(16, 24);
                wkeyChecksum_pin = pinmackey.substring(16, 24);
                macKey = pinmackey.substring(24, 40) + pinmackey.substring(40, 48);
                wkeyChecksum_mac = pinmackey.substring(40, 48);
                injectWorkingKeyPin();

            } else if ("97".equals(unionPayBean.responseCode)) {
                initialInterface.initial(false, context.getString(R.string.initial_fail_97));
            } else {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } catch (Exception e) {
            Log.e(TAG, "decoding8583.error" + Log.getStackTraceString(e));
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    private void injectWorkingKeyPin() {
        // One device call loads both working keys; the result comes back through
        // onLoadWorkKeySucc.
        bluetoothComm.loadMacKey(pinKey,macKey);
    }

    //工作密钥下载成功
    @Override
    public void onLoadWorkKeySucc(Boolean isSucess) {
        if (isSucess) {
            if (isLog) {
                Utils.isLogInfo(TAG, "工作密钥设置成功", isLog);
            }
            onSuccess();

        } else {
            if (isLog) {
                Utils.isLogError(TAG, "工作密钥设置失败", isLog);
            }
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //初始化成功,保存设备信息到本地
    private void onSuccess() {
        Pos posObj = new Pos();
        // Runs before the new record is added, whose connect flag is set to 1 below.
        posObj.setAllNotConnect(context,SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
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
        // The time uses the pattern yyyy-MM-dd HH:mm:ss, with a 24-hour clock and the default time
        // zone.
        mypos.setInitialTime(formatCurrentTime());
        // The success callback fires only after addToDataBase returns; an exception there is not
        // caught in this method.
        mypos.addToDataBase(context);
        initialInterface.initial(true, context.getString(R.string.initial_succ));
    }

    /**
     * 时间格式化
     */
    public String formatCurrentTime() {
        Date nowTime = new Date(); //获取当前时间
        // 指定格式化格式
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return time.format(nowTime);
    }

    /**
     * Swaps in the given context and callback, so later reports from this object go to them. It
     * disconnects, then calls closeDev. If disconnect throws, closeDev is skipped and the
     * exception is only logged.
     */
    public void toCloseDev(Context context, InitialInterface initialInterface) {
        this.context = context;
        this.initialInterface = initialInterface;
        try {
            if (isLog) {
                Utils.isLogInfo(TAG, "toCloseDev()", isLog);
            }
            bluetoothComm.disconnect();
            initialInterface.closeDev();
        } catch (Exception e) {
            if (isLog) {
                Utils.isLogError(TAG, "toCloseDev.error:" + Log.getStackTraceString(e), isLog);
            }
        }
    }

    /**
     * Errors reported here are only logged; this method does not call initialInterface, so the
     * run's result depends on the other callbacks.
     */
    @Override
    public void onError(int nReuslt, String MsgData) {
        if (isLog) {
            Utils.isLogError(TAG, "JinHongLin.Initia -> 错误:" + nReuslt + ":" + MsgData, isLog);
        }


    }

    /**
     * The card, scan, MAC, timeout and power callbacks are left empty, because the setup chain
     * uses only the connection, device info, key loading and batch-number results.
     */
    @Override
    public void onDetectIC() {

    }

    @Override
    public void onWaitingForCardSwipe() {

    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> devices) {

    }

    @Override
    public void onReadCardData(Map cardData) {

    }

    @Override
    public void getMacSucess(String mac) {

    }

    @Override
    public void swipCardSucess(String cardData) {

    }

    @Override
    public void swipPinSucess(String pinData) {

    }

    @Override
    public void onScanTimeout() {

    }

    /**
     * On disconnect, the manager's resources are released; initialInterface is not told.
     */
    @Override
    public void onBluetoothDisconnected() {
        bluetoothComm.closeResource();
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onBluetoothIng() {

    }

    @Override
    public void onBluetoothPowerOff() {

    }

    @Override
    public void onBluetoothPowerOn() {

    }

}
