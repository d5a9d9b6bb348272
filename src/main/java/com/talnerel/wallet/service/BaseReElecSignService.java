/*
 * Re-sends an electronic signature for an earlier trade through a POS device, and leaves device
 * access to subclasses. The constructor binds the context and ReElecSignInterface. sn, signSn and
 * chooseDevice are not set in this class; checkSn compares the two serials and, on a mismatch,
 * closes the chosen device. buildElecSignData builds an ISO 8583 signature message from the given
 * trade data, sends it to the server and passes the reply to handleElecSignResult, which decodes
 * it and reports the outcome through reElecSign. The service itself goes to the encoder and
 * decoder as the InteractWithPos.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.MacCheckException;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.Log8583Util;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.io.IOException;

public abstract class BaseReElecSignService implements InteractWithPos {
    protected Context context;

    protected ReElecSignInterface reElecSignInterface;

    protected DevInfo chooseDevice;
    /**
     * sn and signSn must both be set before checkSn; a null sn throws NullPointerException there.
     */
    protected String sn;
    protected String mac;
    protected String signSn;
    protected String customerName;

    protected static final String TAG = "PosDevice.reElec";

    public BaseReElecSignService(Context context, ReElecSignInterface reElecSignInterface) {
        this.context = context;
        this.reElecSignInterface = reElecSignInterface;
    }

    public void connectFail() {

    }

    public void checkSn() {
        // The serial numbers must match exactly, case included. On a mismatch the device is closed
        // before the caller hears of the failure.
        if (sn.equals(signSn)) {
            reElecSignInterface.checkSn(true, context.getString(R.string.re_elecsign_check_sn_success));
        } else {
            close(chooseDevice.getId());
            reElecSignInterface.checkSn(false, context.getString(R.string.re_elecsign_check_sn_fail));
        }
    }

    public void buildElecSignData(String SwitchingData, String cardNo, String amount, String orderNo,
                                  String batchNo, String systemTrackingNumber, String posCati, String shopNo) {
        // The subclass setup runs first and outside the try, so an exception from it reaches the
        // caller.
        buildElecSignDataInit();
        Utils.isLogInfo(TAG, "签名...", false);
        try {
            ExtendPayBean elecSignExtendPayBean = new ExtendPayBean();
            // 交易报文类型数据
            UnionPayBean unionPayBean = new UnionPayBean();
            elecSignExtendPayBean.setTransType(TransType.SIGNATURE);

            // 域13 日期
            String today_mmdd = Utils.getToday_MMdd();
            // The settlement date is today's month and day from Utils.getToday_MMdd.
            unionPayBean.setDateSettlement(today_mmdd);
            unionPayBean.setPan(cardNo);
            // 域4 交易金额
            unionPayBean.setAmount(Utils.formatAmount(amount));
            unionPayBean.setRetrievalReferenceNumber(orderNo);
            unionPayBean.setBatchNo(batchNo);
            // 域11 设备流水号 交易流水号
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            // 域41 终端代码
            unionPayBean.setCardAcceptorTerminalId(posCati);
            // 域42 商户代码
            unionPayBean.setCardAcceptorId(shopNo);

            // Signature data longer than 3000 characters is rejected before any encoding or
            // network call; exactly 3000 is accepted. A null SwitchingData throws here and ends in
            // re_elecsign_exception.
            if (SwitchingData.length() > 3000) {
                reElecSignInterface.reElecSign(false, context.getString(R.string.sign_tips_data_too_long));
                return;
            } else {
                unionPayBean.setSwitchingData(SwitchingData);
                unionPayBean.setMsgTypeCode("22");
                elecSignExtendPayBean.setUnionPayBean(unionPayBean);

                // 构建请求数据
                String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder
                        .encoding(elecSignExtendPayBean, this));

                Utils.isLogInfo(TAG, "签名数据 = " + reqDataStr, false);

                // Unlike the sign-in and trade requests, this server call sends no request id.
                String resJsonStr = ServerInterface.elecSign(context,
                        Utils.getBaseUrl(context),
                        SaveInfoUtil.getUserId(context),
                        SaveInfoUtil.getLoginKey(context), reqDataStr);

                handleElecSignResult(resJsonStr);
            }
        } catch (IOException e) {
            // Both catches log the stack trace and send the same re_elecsign_exception message.
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_exception));
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_exception));
        }
    }

    /**
     * 初始化构建签名报文数据
     */
    public abstract void buildElecSignDataInit();

    public void handleElecSignResult(String resJsonStr) {
        Utils.isLogInfo(TAG, "签名结果 =" + resJsonStr, false);
        try {
            // 签名返回结果
            HttpClientBean httpClientBean = Utils.getGson().fromJson(
                    resJsonStr, HttpClientBean.class);
            String code = httpClientBean.getCode();
            // The code is compared untrimmed here, so " 00 " goes to the failure branch, where it
            // is trimmed only for the force-quit check.
            if ("00".equals(code)) {
                // The hex mobileData is decoded with this service as the InteractWithPos, and a
                // failure can surface as MacCheckException.
                UnionPayBean unionPayBean = PosMessageDecoder.decoding(Utils.hexString2ByteArray(httpClientBean.getMobileData()), this);
                Log8583Util.Log8583(unionPayBean, "签名结果报文");
                // Success needs a decoded message whose response code is "00". A null decode
                // result gives re_elecsign_decoding_fail, and a null response code throws and
                // falls to the generic catch.
                if (null != unionPayBean && "00".equals(unionPayBean.getResponseCode().toString())) {
                    reElecSignInterface.reElecSign(true, context.getString(R.string.re_elecsign_success));
                } else {
                    reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_decoding_fail));
                }
            } else {
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    // A force-quit code shows the offline dialog and skips the reElecSign
                    // callback. Other codes report the failure text, joined to the server message
                    // by a full-width comma.
                    Utils.showForceOfflineDialog(context, code);
                } else {
                    reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_fail) + "，" + httpClientBean.getMsg());
                }
            }
        } catch (MacCheckException e) {
            // Every error type is logged and reported as a failed re-sign.
            if (e.errorType == 0) {
                // errorType 0 gets the MAC-check message; any other errorType gets the generic
                // result-exception message.
                Utils.isLogError(TAG, Log.getStackTraceString(e), false);
                reElecSignInterface.reElecSign(false, context.getString(R.string.mac_check_exception));
            } else {
                Utils.isLogError(TAG, Log.getStackTraceString(e), false);
                reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_result_exception));
            }
        } catch (Exception e) {
            // This also covers a null resJsonStr: Gson returns null for null input, so getCode
            // throws NullPointerException.
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            reElecSignInterface.reElecSign(false, context.getString(R.string.re_elecsign_result_exception));

        }
    }

    public abstract void close(String deviceId);

    public abstract void StartReElecSign(DevInfo devInfo, String signSn);
}
