/*
 * Initialises a Bluetooth POS terminal through the SDJHandler singleton by chaining device
 * callbacks and synchronous calls into one sequence: connect, read the SN, fetch terminal
 * parameters and a master key from the server, load the master key, read and bump the batch and
 * trace numbers, send an ISO 8583 sign-in, load the returned working keys, and save the terminal.
 * Each step fills instance fields that later steps read, so the steps must run in this order.
 * Failures end the chain with initial(false, message) on the InitialInterface, and success ends it
 * with initial(true, ...).
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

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
import com.szzcs.activity.SDJHandler;
import com.szzcs.activity.SDJListener;
import com.szzcs.activity.Swipe_Type;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 中磁大POS机初始化POS类
 */
public class InitialZhongCiService implements SDJListener {
    private final String TAG = "ZhongCi.Initia";
    /**
     * Passed to every Utils logging call here; because it is true, those calls always get the flag
     * set.
     */
    private final boolean isLog = true;
    private Context context;
    private String deviceType;
    private InitialInterface initialInterface;
    private DevInfo chooseDevice;
    private String identifier;
    private String name;
    private String sn;
    /**
     * Holds the six characters read from the device, then the incremented value that is written
     * back, sent in the sign-in message and saved.
     */
    private String systemTrackingNumber;
    private String batchNo;
    private String shopNo;
    private String posCati;
    private String masterKey;
    private String pinKey;
    private String wkeyChecksum_pin;
    private String macKey;
    private String wkeyChecksum_mac;
    private UpdateArgsBean updateArgsObj;
    private HttpClientBean httpClientBean;
    private ExtendPayBean extendPayBean;

    private SDJHandler sdjh;

    /**
     * The listener is registered before startOpenDev so that connectSucceed, onReturnSN and
     * connectFailed reach this instance.
     */
    public void init(Context _thisContext, DevInfo _chooseDevice, String _deviceType, boolean _isSettlement, InitialInterface _initialInterface) {
        context = _thisContext;
        chooseDevice = _chooseDevice;
        initialInterface = _initialInterface;
        deviceType = _deviceType;
        updateArgsObj = new UpdateArgsBean();
        sdjh = SDJHandler.getInstance(_thisContext);
        sdjh.addSDJListener(this);
        startOpenDev();
    }

    /**
     * The connect call runs on a new thread and its outcome arrives through connectSucceed or
     * connectFailed; the catch here covers only reading the chosen device and starting the thread.
     */
    private void startOpenDev() {
        try {
            identifier = chooseDevice.getId();
            name = chooseDevice.getName();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sdjh.connect(identifier);
                }
            }).start();
        } catch (Exception e) {
            Utils.isLogError(TAG, "startOpenDev.error:" + Log.getStackTraceString(e), isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //连接成功后
    @Override
    public void connectSucceed() {

        // The SN comes back asynchronously through onReturnSN, which continues the chain.
        sdjh.getSN();
    }

    @Override
    public void onReturnCardData(Swipe_Type swipeType, String cardNo, String cardData1, String cardData2, String cardData3, String cardData4) {
        //刷卡数据

    }

    @Override
    public void onReturnSN(String _sn) {
        //pos的sn号返回
        Utils.isLogInfo(TAG, "sn: " + _sn, isLog);
        // An empty SN ends initialisation, because the server lookup that follows is keyed by it.
        if (!_sn.isEmpty()) {
            sn = _sn;
            updateArgs(sn);
        } else {
            Utils.isLogError(TAG, "sn获取失败:" + sn, isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    @Override
    public void onReturnDicoveryDevice(List<BluetoothDevice> devices) {
        //扫描到的蓝牙数据
    }

    //根据sn号去后台申请下下来maskey
    private void updateArgs(String sn) {
        // Sends the user id, SN and login key to the base URL and hands the response string to
        // handlerResult; any exception from the request or from handlerResult is reported as an
        // initialisation failure.
        try {
            String resJsonStr = ServerInterface.updateArgs(
                    context,
                    Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context),
                    sn,
                    SaveInfoUtil.getLoginKey(context));

            handlerResult(resJsonStr);
        } catch (Exception e) {
            Utils.isLogError(TAG, "updateArgs.error:" + Log.getStackTraceString(e), isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Only code "00" without an error message in the mobile data moves on to injectMasterKey; a
     * null response, other codes and errors all stop the chain.
     */
    private void handlerResult(String resJsonStr) throws Exception {
        Utils.isLogInfo(TAG, "resJsonStr received:" + (resJsonStr != null), isLog);
        if (resJsonStr != null) {
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            if ("00".equals(httpClientBean.getCode().trim())) {
                // A plain substring test on the raw mobile data; when it matches, the data is
                // parsed as JSON and its errorMessage value is shown to the caller.
                if (httpClientBean.getMobileData().contains("errorMessage")) {
                    String errorMsg = new JSONObject(httpClientBean.getMobileData()).getString("errorMessage");
                    initialInterface.initial(false, errorMsg);
                } else {
                    UpdateArgsBean ua = updateArgsObj.getUpdateArgsBean(httpClientBean.getMobileData());
                    posCati = ua.getPosCati();
                    shopNo = ua.getShopNo();
                    masterKey = ua.getmKey();
                    Utils.isLogInfo(TAG, "updateArgs.posCati:" + posCati, isLog);
                    Utils.isLogInfo(TAG, "updateArgs.shopNo:" + shopNo, isLog);
                    Utils.isLogInfo(TAG, "updateArgs.masterKey received:" + (masterKey != null), isLog);
                    injectMasterKey();
                }
            } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {//判断是否需要强制退出
                // A force-quit code shows the offline dialog and does not call initial, so the
                // caller gets no result callback in this case.
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            } else if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg())) {
                initialInterface.initial(false, httpClientBean.getMsg());
            } else {
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } else {
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //注入主秘钥
    private void injectMasterKey() {
        try {
            // The master key is split into its first 16 characters and the next 8; a null key or
            // one shorter than 24 characters throws, and the catch below reports it as a failure.
            boolean isSucc = sdjh.loadMainKey(masterKey.substring(0, 16), masterKey.substring(16, 24));
            if (isSucc) {
                Utils.isLogInfo(TAG, "主密钥设置成功", isLog);
                //设备签到
                startSignIn();
            } else {
                Utils.isLogError(TAG, "主密钥设置失败", isLog);
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, "主密钥设置失败", isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //开始签到
    private void startSignIn() {
        //检索批次号和流水号
        String BatchAndSerail = sdjh.readBatchNoAndSerailNo();
        // The device string holds the batch number in characters 0–5 and the trace number in 6–11;
        // for example "000001000123" gives batchNo "000001" and trace "000123". A non-empty string
        // shorter than 12 throws, and injectMasterKey's catch reports it, since this method is
        // called from inside that try.
        if (!"".equals(BatchAndSerail)) {
            batchNo = BatchAndSerail.substring(0, 6);
            systemTrackingNumber = BatchAndSerail.substring(6, 12);
            Utils.isLogInfo(TAG, "批次号：" + batchNo + ",流水号：" + systemTrackingNumber, isLog);
            updateSysNoToPOS();
        } else {
            Utils.isLogError(TAG, "读取批次流水号失败", isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //更新流水号到pos机
    private void updateSysNoToPOS() {
        try {
            Utils.isLogInfo(TAG, "更新批次流水号...", isLog);

            // The trace number is advanced before signing in, so "000123" becomes 124 and is
            // formatted by Utils.formatSystemTrackingNo; a non-numeric value throws
            // NumberFormatException, which the catch below reports.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            // Batch and new trace are written back as one concatenated string, in the same order
            // they were read.
            boolean isSucc = sdjh.writeBatchNo(batchNo + systemTrackingNumber);
            if (isSucc) {
                Utils.isLogInfo(TAG, "更新批次流水号成功", isLog);
                // ServerInterface.signin returns its response synchronously, so the sign-in and
                // every later step, including onSuccess and the final initial callback, run on
                // this new thread.
                new Thread() {
                    @Override
                    public void run() {
                        buildSigninData();
                    }
                }.start();
            } else {
                Utils.isLogError(TAG, "更新批次流水号失败", isLog);
                initialInterface.initial(false, context.getString(R.string.initial_fail));
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, "updateSysNoToPOS.error:" + Log.getStackTraceString(e), isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //组装签到报文数据
    protected void buildSigninData() {
        try {
            // Builds a SIGN_IN message from the terminal id (posCati), merchant id (shopNo), batch
            // and incremented trace, plus the fixed codes below, whose trailing space in "01 " is
            // kept as written.
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(TransType.SIGN_IN);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            unionPayBean.setCardAcceptorTerminalId(posCati);
            unionPayBean.setCardAcceptorId(shopNo);
            //参数
            unionPayBean.setMsgTypeCode("00");
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01 ");

            extendPayBean.setUnionPayBean(unionPayBean);
            String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(extendPayBean, null));
            // The request id is posCati, batch and trace concatenated, so it changes with every
            // trace increment.
            String ranmomId = posCati + batchNo + systemTrackingNumber;
            String resJsonStr = ServerInterface.signin(
                    context,
                    Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context),
                    SaveInfoUtil.getLoginKey(context),
                    reqDataStr, ranmomId);
            decoding8583(resJsonStr);
        } catch (Exception e) {
            Utils.isLogError(TAG, "组装报文error:" + Log.getStackTraceString(e), isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    private void decoding8583(String resJsonStr) {
        try {
            // Unlike handlerResult, a force-quit code here shows the dialog but does not return,
            // so decoding still goes on; a null response, bad hex or a short key block all throw
            // and are reported by the catch.
            httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            }
            String mobileData = httpClientBean.getMobileData();
            // The mobile data is a hex string of the ISO 8583 reply, turned back into bytes before
            // decoding.
            UnionPayBean unionPayBean = PosMessageDecoder.decoding(ISO8583Utile.hexStringToByte(mobileData), null);

            // Response code "00" carries the working keys; "97" has its own message string; every
            // other code gets the generic failure.
            if ("00".equals(unionPayBean.responseCode)) {
                String pinmackey = unionPayBean.getSwitchingData();
                // The key block needs at least 48 characters: 0–15 pinKey, 16–23 wkeyChecksum_pin,
                // 24–39 macKey and 40–47 wkeyChecksum_mac.
                pinKey = pinmackey.substring(0, 16);
                wkeyChecksum_pin = pinmackey.substring(16, 24);
                macKey = pinmackey.substring(24, 40);
                wkeyChecksum_mac = pinmackey.substring(40, 48);
                Utils.isLogInfo(TAG, "pinmackey length = " + pinmackey.length(), isLog);
                Utils.isLogInfo(TAG, "pinKey and macKey parsed", isLog);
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

    //注人工作秘钥
    private void injectWorkingKeyPin() {
        // All four values go to the device in one call, and only its success leads to saving the
        // terminal.
        boolean isSucc = sdjh.loadMacKey(pinKey, wkeyChecksum_pin, macKey, wkeyChecksum_mac);
        if (isSucc) {
            Utils.isLogInfo(TAG, "工作密钥设置成功", isLog);
            onSuccess();
        } else {
            Utils.isLogError(TAG, "工作密钥设置失败", isLog);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    //初始化成功
    private void onSuccess() {
        // setAllNotConnect is called for the current user and merchant before the new record,
        // flagged with isConnect 1, is added.
        Pos posObj = new Pos();
        posObj.setAllNotConnect(
                context,
                SaveInfoUtil.getUserId(context),
                SaveInfoUtil.getMerchantCode(context));

        Pos mypos = new Pos();
        mypos.setIdentifier(identifier);
        mypos.setUsername(SaveInfoUtil.getUserId(context));
        mypos.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
        mypos.setDeviceType(deviceType);
        mypos.setName(name);

        mypos.setSn(sn);
        // The master, PIN and MAC keys are stored, but the two check values are not.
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
    }

    //获取当前时间
    public String formatCurrentTime() {
        Date nowTime = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return time.format(nowTime);
    }

    @Override
    public void startupdate() {
        //开始更新
    }

    @Override
    public void updateProgress(int progress) {
        //更新进度
    }

    @Override
    public void updateResult(String str, String str1) {
        //更新Pos结果
    }

    @Override
    public void connectFailed() {
        // Connection failure ends the chain with the generic failure message.
        Utils.isLogInfo(TAG, "设备连接失败", isLog);
        initialInterface.initial(false, context.getString(R.string.initial_fail));
    }

    @Override
    public void disConnected() {
        // The caller is told the device closed before the handler is destroyed.
        Utils.isLogInfo(TAG, "设备连接断开", isLog);
        initialInterface.closeDev();
        sdjh.onDestroy();

    }

    @Override
    public void readCardTimeOut() {

    }

    /**
     * The context and interface are replaced before disconnecting, so the closeDev call made from
     * disConnected goes to this caller; disconnect errors are only logged.
     */
    public void toCloseDev(Context context, InitialInterface initialInterface) {
        this.context = context;
        this.initialInterface = initialInterface;
        try {
            Utils.isLogInfo(TAG, "toCloseDev()", isLog);
            sdjh.disconnect();
        } catch (Exception e) {
            Utils.isLogError(TAG, "toCloseDev.error:" + Log.getStackTraceString(e), isLog);
        }
    }
}
