/*
 * Works in two network round trips. handler parses the trade reply JSON, decodes the ISO 8583
 * message it carries with the reader's help and maps the response code to a message. Only an
 * approved trade goes on to buildElecSignData, which encodes and sends the signature message;
 * handleElecSignResult then maps that reply the same way. handler copies the trade's reference
 * number into elecSignPayBean before the signature is built, so that order must stay. Failures in
 * either step end in a failed elecSign callback.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.MacCheckException;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.io.IOException;

/**
 * Handles the server's answer to a card trade of the elec-sign services and, when the trade is
 * approved, uploads the cardholder's signature for it: the same steps ElecSignJinHongLinService
 * takes itself. The signature message (type "22") carries the trade's reference number, the batch
 * and trace numbers given here and the signature in elecSignPayBean's switching data; its MAC comes
 * from the reader through InteractWithPos. Runs on the caller's worker thread and reports once
 * through ElecSignInterface (a force-quit code shows the offline dialog instead).
 */
public class TradeAndElecSignHandler {
    private static final String TAG = "PosDevice.ElecSign";

    private final Context context;
    private final String resJsonStr;
    private final ElecSignInterface elecSignInterface;
    private final UnionPayBean elecSignPayBean;
    /**
     * Not final: buildElecSignData creates one when null was passed in and sets its transaction
     * type to signature.
     */
    private ExtendPayBean elecSignExtendPayBean;
    private final InteractWithPos interactWithPos;
    private final String batchNo;
    private final String systemTrackingNumber;
    /** The vouchers used; the trade request already carried them to the server. */
    private final String vouchersNos;

    public TradeAndElecSignHandler(Context context, String resJsonStr, ElecSignInterface elecSignInterface,
                                   UnionPayBean elecSignPayBean, ExtendPayBean elecSignExtendPayBean,
                                   InteractWithPos interactWithPos, String batchNo, String systemTrackingNumber,
                                   String vouchersNos) {
        this.context = context;
        this.resJsonStr = resJsonStr;
        this.elecSignInterface = elecSignInterface;
        this.elecSignPayBean = elecSignPayBean;
        this.elecSignExtendPayBean = elecSignExtendPayBean;
        this.interactWithPos = interactWithPos;
        this.batchNo = batchNo;
        this.systemTrackingNumber = systemTrackingNumber;
        this.vouchersNos = vouchersNos;
    }

    /**
     * Ends in one elecSign callback or the offline dialog; a reply that cannot be parsed ends in
     * the catch blocks with the to_pay_exception message.
     */
    public void handler() {
        Utils.isLogInfo(TAG, "交易结果 = " + resJsonStr, false);
        try {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            // If the JSON has no code this is null, trim throws below, and the result is reported
            // as an exception.
            String handleResult = httpClientBean.getCode();
            if ("00".equals(handleResult)) {
                // A MacCheckException raised in this step is logged as a failed MAC check and
                // reported with the to_pay_exception message.
                UnionPayBean unionPayBean = PosMessageDecoder.decoding(
                        Utils.hexString2ByteArray(httpClientBean.getMobileData()), interactWithPos);
                String responseCode = unionPayBean.getResponseCode();
                if ("00".equals(responseCode)) {
                    // The signature message reads the reference number from elecSignPayBean, so
                    // the one the server gave the trade is stored there first.
                    elecSignPayBean.setRetrievalReferenceNumber(unionPayBean.getRetrievalReferenceNumber());
                    buildElecSignData();
                } else if ("77".equals(responseCode)) {
                    elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_resignin));
                } else if ("51".equals(responseCode)) {
                    elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_no_money));
                } else if ("55".equals(responseCode)) {
                    elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_error_pwd));
                } else if ("75".equals(responseCode)) {
                    elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_error_pwd_too_much));
                } else if ("96".equals(responseCode) && unionPayBean.getNoUse56() != null
                        && !"".equals(unionPayBean.getNoUse56())) {
                    elecSignInterface.elecSign(false, unionPayBean.getNoUse56());
                } else {
                    elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail));
                }
            } else if (Utils.isForceQuit(handleResult.trim())) {
                Utils.showForceOfflineDialog(context, handleResult);
            } else if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg())) {
                elecSignInterface.elecSign(false, httpClientBean.getMsg());
            } else {
                elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail));
            }
        } catch (MacCheckException e) {
            Utils.isLogError(TAG, "MAC校验不通过：" + Log.getStackTraceString(e), false);
            elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
        }
    }

    /** Signature upload of the approved trade. */
    private void buildElecSignData() {
        try {
            // A null extend bean from the constructor is replaced, so the signature message can
            // still be encoded.
            if (elecSignExtendPayBean == null) {
                elecSignExtendPayBean = new ExtendPayBean();
            }
            // A fresh message bean: only the fields set below go into the signature request,
            // copied from the trade plus the batch and trace numbers given to the constructor.
            UnionPayBean unionPayBean = new UnionPayBean();
            elecSignExtendPayBean.setTransType(TransType.SIGNATURE);
            unionPayBean.setDateSettlement(elecSignPayBean.getDateSettlement());
            unionPayBean.setPan(elecSignPayBean.getPan());
            unionPayBean.setAmount(elecSignPayBean.getAmount());
            unionPayBean.setRetrievalReferenceNumber(elecSignPayBean.getRetrievalReferenceNumber());
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            unionPayBean.setCardAcceptorTerminalId(elecSignPayBean.getCardAcceptorTerminalId());
            unionPayBean.setCardAcceptorId(elecSignPayBean.getCardAcceptorId());
            String sign = elecSignPayBean.getSwitchingData();
            // Signatures longer than 3000 characters are refused before encoding; null switching
            // data throws here and is reported as a signature failure.
            if (sign.length() > 3000) {
                elecSignInterface.elecSign(false, context.getString(R.string.sign_tips_data_too_long));
                return;
            }
            unionPayBean.setSwitchingData(sign);
            unionPayBean.setMsgTypeCode("22");
            elecSignExtendPayBean.setUnionPayBean(unionPayBean);

            // Encoding also goes through interactWithPos, and the encoded bytes are sent as a hex
            // string.
            String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(elecSignExtendPayBean, interactWithPos));
            // Blocks the current thread and sends the saved user id and login key; an IOException
            // is reported with elec_sign_fail.
            String signResult = ServerInterface.elecSign(context, Utils.getBaseUrl(context),
                    SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context), reqDataStr);
            handleElecSignResult(signResult);
        } catch (IOException e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        }
    }

    private void handleElecSignResult(String result) {
        Utils.isLogInfo(TAG, "签名结果 = " + result, false);
        try {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(result, HttpClientBean.class);
            String handleResult = httpClientBean.getCode();
            if ("00".equals(handleResult)) {
                UnionPayBean unionPayBean = PosMessageDecoder.decoding(
                        Utils.hexString2ByteArray(httpClientBean.getMobileData()), interactWithPos);
                // A null decode result, or any response code other than 00, counts as a failed
                // signature upload.
                if (unionPayBean != null && "00".equals(unionPayBean.getResponseCode())) {
                    elecSignInterface.elecSign(true, context.getString(R.string.elec_sign_succ));
                } else {
                    elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
                }
            } else if (Utils.isForceQuit(handleResult.trim())) {
                Utils.showForceOfflineDialog(context, handleResult);
            } else {
                elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), false);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        }
    }
}
