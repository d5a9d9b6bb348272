/*
 * Initializes a POS device in stages against the server, and leaves device work to subclasses.
 * init stores the inputs, creates fresh UpdateArgsBean and HttpClientBean objects and calls
 * ExtraInit. updateArgs fetches terminal parameters for a serial number; on success, handlerResult
 * stores the terminal id, merchant id and master key and then calls injectMasterKey.
 * buildSigninData sends an ISO 8583 sign-in message built from those stored ids, and decoding8583
 * passes the returned working key to setWorkKey and then to injectWorkingKeyPin. Failures are
 * reported through InitialInterface.initial(false, ...); a force-quit code from updateArgs shows a
 * dialog instead.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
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
import java.util.Date;

import org.json.JSONObject;

public abstract class BaseInitialService {

    public Context context;
    public DevInfo chooseDevice;
    public InitialInterface initialInterface;
    public HttpClientBean httpClientBean;
    public UpdateArgsBean updateArgsObj;
    public boolean firstInitial;
    public String deviceType;
    /**
     * 平台生成主密钥需要的终端号
     */
    private String posCati;
    /**
     * 平台生成主密钥需要商户号
     */
    private String shopNo;
    /**
     * 平台生成的主密钥
     */
    private String masterKey;
    /**
     * 签到请求的报文
     */
    private ExtendPayBean extendPayBean;

    public final String TAG = "PosDevice.Initial";

    public void init(Context context, DevInfo devInfo, String deviceType, boolean firstInitial, InitialInterface initialInterface) {
        this.context = context;
        this.chooseDevice = devInfo;
        this.firstInitial = firstInitial;
        this.initialInterface = initialInterface;
        this.deviceType = deviceType;

        // A fresh parameter parser and HTTP bean are created on each init, dropping any reply left
        // from an earlier run.
        updateArgsObj = new UpdateArgsBean();

        httpClientBean = new HttpClientBean();
        // ExtraInit runs last, after all inputs are stored.
        ExtraInit();
    }

    public void updateArgs(String sn) {
        try {
            String resJsonStr = ServerInterface.updateArgs(context,

                    Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context), sn,
                    SaveInfoUtil.getLoginKey(context));
            // Any exception from the request or from handlerResult becomes the generic
            // initial_fail callback, including a NullPointerException from a missing code or
            // mobileData.
            handlerResult(resJsonStr);

        } catch (Exception e) {
            Utils.isLogError(TAG, "updateArgs.error:" + Log.getStackTraceString(e), false);
            initialInterface.initial(false, context.getString(R.string.initial_fail));
        }
    }

    /**
     * Null until handlerResult accepts a successful reply; the same holds for getShopNo and
     * getMasterKey.
     */
    public String getPosCati() {
        return posCati;
    }

    public String getShopNo() {
        return shopNo;
    }

    public String getMasterKey() {
        return masterKey;
    }

    private void handlerResult(String resJsonStr) throws Exception {
        Utils.isLogInfo(TAG, "resJsonStr received:" + (null != resJsonStr), false);
        // A null reply skips parsing and reports initial_fail.
        if (null != resJsonStr) {
            httpClientBean = Utils.getGson().fromJson(
                    resJsonStr, HttpClientBean.class);

            // The code is trimmed before comparing, so " 00 " counts as success.
            if ("00".equals(httpClientBean.getCode().trim())) {
                // A success code can still carry an error. Any mobileData containing the text
                // errorMessage is parsed as JSON, and its errorMessage value is reported without
                // reading the parameters.
                if (httpClientBean.getMobileData().contains("errorMessage")) {
                    String errorMsg = new JSONObject(httpClientBean.getMobileData()).getString("errorMessage");
                    initialInterface.initial(false, errorMsg);
                    return;
                }
                UpdateArgsBean ua = updateArgsObj
                        .getUpdateArgsBean(httpClientBean.getMobileData());
                posCati = ua.getPosCati();
                shopNo = ua.getShopNo();
                masterKey = ua.getmKey();
                Utils.isLogDebug(TAG, "****************主密钥*****************", false);
                Utils.isLogDebug(TAG, "终端号：" + posCati, false);
                Utils.isLogDebug(TAG, "商户号：" + shopNo, false);
                // The master key itself is never logged; only a mask is printed.
                Utils.isLogDebug(TAG, "主密钥：" + "******", false);
                Utils.isLogDebug(TAG, "****************主密钥*****************", false);
                // Runs only after posCati, shopNo and masterKey are stored, so the subclass can
                // read them through the getters.
                injectMasterKey();

            } else {
                // A force-quit code shows the offline dialog and does not call initialInterface.
                // Other codes report the server message, or initial_fail when that message is null
                // or empty.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
                } else if (httpClientBean.getMsg() == null
                        || "".equals(httpClientBean.getMsg())) {
                    initialInterface.initial(false, context
                            .getString(R.string.initial_fail));
                } else {
                    initialInterface.initial(false, httpClientBean.getMsg());
                }
            }
        } else {
            initialInterface.initial(false, context
                    .getString(R.string.initial_fail));
        }

    }

    /**
     * 构造签到请求上传报文
     */
    public void buildSigninData(String systemTrackingNumber, String batchNo) {
        // Relies on posCati and shopNo from a prior successful updateArgs; before that, both go
        // into the message as null.
        try {
            extendPayBean = new ExtendPayBean();

            UnionPayBean unionPayBean = new UnionPayBean();

            extendPayBean.setTransType(TransType.SIGN_IN);

            // 域11 设备流水号 交易流水号
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            // 终端号
            unionPayBean.setCardAcceptorTerminalId(posCati);
            // 商户号
            unionPayBean.setCardAcceptorId(shopNo);
            // 报文类型
            unionPayBean.setMsgTypeCode("00");
            // 批次号
            unionPayBean.setBatchNo(batchNo);
            // 网络管理信息码
            unionPayBean.setNetMngInfoCode("001");
            // 操作员号
            unionPayBean.setOperator("01 ");
            extendPayBean.setUnionPayBean(unionPayBean);

            // 构建请求数据
            String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder
                    .encoding(extendPayBean, null));
            // The request id joins terminal id, batch number and tracking number, e.g. "T1" +
            // "000001" + "000125". The message above is encoded with a null InteractWithPos.
            String ranmomId = posCati + batchNo + systemTrackingNumber;
            String resJsonStr = ServerInterface.signin(context,
                    Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context),
                    SaveInfoUtil.getLoginKey(context), reqDataStr, ranmomId);

            Utils.isLogInfo(TAG, "签到结果:" + resJsonStr, false);
            // decoding8583 catches its own exceptions, so decoding failures never reach the catch
            // below.
            decoding8583(resJsonStr);
        } catch (Exception e) {
            // 签到报文解析出错
            Utils.isLogError(TAG, "组装报文error:" + Log.getStackTraceString(e), false);
            initialInterface.initial(false,
                    context.getString(R.string.initial_fail));

        }
    }

    private void decoding8583(String resJsonStr) {
        try {
            httpClientBean = Utils.getGson().fromJson(
                    resJsonStr, HttpClientBean.class);
            Utils.isLogInfo(TAG, "decoding8583结果1:" + httpClientBean.toString(), false);
            // The method does not return after the force-quit dialog, so the reply is still
            // decoded and may also produce a failure callback.
            if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(context, httpClientBean.getCode().trim());
            }
            String mobileData = httpClientBean.getMobileData();

            // mobileData holds the ISO 8583 response as hex; any exception while decoding it ends
            // in initial_fail.
            UnionPayBean unionPayBean = PosMessageDecoder.decoding(
                    ISO8583Utile.hexStringToByte(mobileData), null);

            Utils.isLogInfo(TAG, "decoding8583结果2:" + unionPayBean.responseCode, false);

            // On response code "00", the switching data goes to setWorkKey before
            // injectWorkingKeyPin, so the key is stored before injection. Code "97" gets its own
            // message, and every other code gets initial_fail.
            if ("00".equals(unionPayBean.responseCode)) {
                String pinmackey = unionPayBean.getSwitchingData();
                Utils.isLogInfo(TAG, "pinmackey = " + "******", false);
                setWorkKey(pinmackey);
                injectWorkingKeyPin();
            } else if ("97".equals(unionPayBean.responseCode)) {
                initialInterface.initial(false, context
                        .getString(R.string.initial_fail_97));
            } else {
                // 签到报文解析出错
                initialInterface.initial(false, context
                        .getString(R.string.initial_fail));
            }
        } catch (Exception e) {
            // 签到报文解析出错
            Log.e(TAG, "decoding8583.error" + Log.getStackTraceString(e));
            initialInterface.initial(false, context
                    .getString(R.string.initial_fail));

        }
    }

    /**
     * 当前时间
     */
    public String formatCurrentTime() {
        // Formats the current moment in the default time zone as year-month-day and 24-hour time.
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        Date nowTime = new Date();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return time.format(nowTime);
    }

    public abstract void ExtraInit();

    public abstract void updateSysNoToPOS();

    public abstract void startOpenDev();

    public abstract void startSignIn();

    public abstract void injectMasterKey();

    public abstract void injectWorkingKeyPin();

    /**
     * Receives the raw switching data from a sign-in reply with code "00", just before
     * injectWorkingKeyPin is called.
     */
    public abstract void setWorkKey(String workKey);

    public abstract void onSuccess();

    public abstract void toCloseDev(Context context, InitialInterface initialInterface);
}
