/*
 * Implements SwipeCardControl for the NFC screen, and every public method reports its outcome
 * through the callback passed in. readCardData, verifyPassword and submitUpdate call
 * ServerRequests directly and parse the returned JSON into HttpClientBean. Each of these three
 * wraps its work in try/catch and turns any exception into a failure callback. setCardListener,
 * startTransfer and setStatusListener go through HttpApiManager and map the observer's onNext and
 * onError onto the callback. The sign-in path builds a Base64 ISO 8583 message and reads the keys
 * from the parsed reply.
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.Iso8583Packer;
import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.SwipeCardPreData;
import com.talnerel.http.entity.array_method.CustomerArrayMethodParam;
import com.talnerel.http.entity.honghao.HongbaoActivityParam;
import com.talnerel.http.entity.nfc.BindFictitiousDeviceResult;
import com.talnerel.http.entity.nfc.BindNfcDeviceParam;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.UpdateArgsBean;
import com.talnerel.wallet.module_swipecard.callback.CashCouponCallback;
import com.talnerel.wallet.module_swipecard.callback.QuotaCallback;
import com.talnerel.wallet.module_swipecard.callback.SwipeCardPreDataCallback;
import com.talnerel.wallet.util.WalletUtils;

import org.json.JSONObject;

/***
 * NFC方案
 */
public class NfcPayRepositoryImpl implements SwipeCardControl {
    private String logTag = NfcPayRepositoryImpl.class.getName();
    private final Context context;

    public NfcPayRepositoryImpl(Context c) {
        context = c;
    }

    @Override
    public void readCardData(String cardAcceptorId, String tradeSerialNo, final CashCouponCallback callback) {
        // Success requires a non-empty response that parses to a bean whose code is exactly "00".
        // An empty response, a null bean, any other code or an exception all end in onFailure.
        try {
            String mobileData = ServerRequests.checkCashCoupon(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUsername(context), UserInfoUtils.getLoginKey(context), UserInfoUtils.getMerchantCode(context), cardAcceptorId, tradeSerialNo);
            if (!TextUtils.isEmpty(mobileData)) {
                Gson gson = WalletUtils.getGson();
                HttpClientBean clientBean = gson.fromJson(mobileData, HttpClientBean.class);//转换成bean 实体类
                if (clientBean != null) {
                    String code = clientBean.getCode();
                    if ("00".equals(code)) {
                        clientBean.getMobileData();
                        callback.onSuccess();
                        return;
                    }
                }
            }
            callback.onFailure();
        } catch (Exception e) {
            LogUtils.verbose(logTag, "获取现金券异常：" + Log.getStackTraceString(e));
            callback.onFailure();
        }
    }

    @Override
    public void setCardListener(final QuotaCallback callback) {
        HttpApiManager.getInstance().getCustomerQuota(new RequestParam(), new BaseCallbackObserver<MyQuotaBean>(context) {
            @Override
            public void onNext(MyQuotaBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    @Override
    public void startTransfer(String platformCode, int actCodeErrorNum, final PayInputCallback callback) {
        BindNfcDeviceParam param = new BindNfcDeviceParam();
        param.setActCode(platformCode);
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setMerKey(UserInfoUtils.getMerKey(context));
        param.setUsername(UserInfoUtils.getUsername(context));
        param.setActCodeErrorNum(String.valueOf(actCodeErrorNum));
        HttpApiManager.getInstance().bindNfcDevice(param, new BaseCallbackObserver<BindFictitiousDeviceResult>(context) {
            @Override
            public void onNext(BindFictitiousDeviceResult data) {
                if (data != null) {
                    callback.onSuccess(data.getVirPosSn());
                } else {
                    callback.onFailure("创建失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(e.getMessage());
            }
        });
    }

    @Override
    public void verifyPassword(String terminalId, String tradeSerialNo, String tradeBatchNo, String inputCode, final PasswordCallback callback) {
        try {
            String packer = buildSignInMessage(terminalId, tradeSerialNo, tradeBatchNo, inputCode);
            // Terminal id, batch and trace joined together. With the presenter's arguments this is
            // posCati followed by "000001000001".
            String posHotData = terminalId + tradeBatchNo + tradeSerialNo;
            String mobileData = ServerRequests.posServerData(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUsername(context), UserInfoUtils.getLoginKey(context), packer, posHotData);
            LogUtils.debug(logTag, "签到结果:" + mobileData);

            if (!TextUtils.isEmpty(mobileData)) {
                HttpClientBean clientBean = new Gson().fromJson(mobileData, HttpClientBean.class);
                String code = clientBean.getCode();
                // Codes that ErrorCodeUtil recognises get its shared handling, but parsing of the
                // reply still continues afterwards.
                if (ErrorCodeUtil.isHandledErrorCode(code.trim())) {
                    ErrorCodeUtil.handleErrorCode(context, code.trim());
                }
                String d3 = clientBean.getMobileData();
                // mobileData is Base64-decoded and parsed as an ISO 8583 reply, and its response
                // code decides the outcome.
                UnionPayBean unionPayBean = Iso8583Parser.parse(Base64Util.decode(d3), null);
                LogUtils.debug(logTag, "签到结果响应吗:" + unionPayBean.responseCode);
                // Code "00" with non-empty switching data is the only success. Code "00" with
                // empty data falls through to the generic failure. Code "97" gets its own
                // localized message.
                if ("00".equals(unionPayBean.responseCode)) {
                    String pinMacKey = unionPayBean.getSwitchingData();
                    if (!TextUtils.isEmpty(pinMacKey)) {
                        LogUtils.debug(logTag, "pinMacKey received");
                        callback.onSuccess(pinMacKey);
                        return;
                    }
                } else if ("97".equals(unionPayBean.responseCode)) {
                    callback.onFailure(context.getString(R.string.initial_fail_97));
                    return;
                }
            }
            callback.onFailure("签到失败");
        } catch (Exception e) {
            LogUtils.verbose(logTag, "组装报文error:" + Log.getStackTraceString(e));
            callback.onFailure("签到失败");
        }
    }

    @Override
    public void setStatusListener(final SwipeCardPreDataCallback callback) {
        // Combines two requests in one call: the T0/T1 arrival-method query "getT0T1Info" and the
        // "QUICK_PASS" red-packet activity. Both are sent with the same user credentials.
        CustomerArrayMethodParam param = new CustomerArrayMethodParam(UserInfoUtils.getUsername(context),
                UserInfoUtils.getLoginKey(context), UserInfoUtils.getMerchantCode(context), "getT0T1Info");
        HongbaoActivityParam hongbaoActivityParam = new HongbaoActivityParam("QUICK_PASS");
        hongbaoActivityParam.setUsername(UserInfoUtils.getUsername(context));
        hongbaoActivityParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        hongbaoActivityParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        HttpApiManager.getInstance().getSwipeCardPreData(param, hongbaoActivityParam, new BaseCallbackObserver<SwipeCardPreData>(context) {
            @Override
            public void onNext(SwipeCardPreData data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable e) {
                // The throwable's own message is dropped and replaced with a localized
                // connection-failure text.
                callback.onError(NfcPayRepositoryImpl.this.context.getString(R.string.connect_server_fail_pls_try_again));
            }
        });
    }

    @Override
    public void submitUpdate(String virtualCode, final UpdateCallback callback) {
        try {
            String mobileData = ServerRequests.initPosTms(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUsername(context), virtualCode, UserInfoUtils.getLoginKey(context));
            if (!TextUtils.isEmpty(mobileData)) {
                HttpClientBean clientBean = new Gson().fromJson(mobileData, HttpClientBean.class);
                String code = clientBean.getCode();
                // With code "00", a payload that contains the text "errorMessage" anywhere counts
                // as failure. Any other payload is parsed with fastjson into UpdateArgsBean.
                if ("00".equals(code.trim())) {
                    if (clientBean.getMobileData().contains("errorMessage")) {
                        JSONObject jsonObject = new JSONObject(clientBean.getMobileData());
                        String error = jsonObject.getString("errorMessage");
                        callback.onUpdateFailed();
                    } else {
                        UpdateArgsBean argsBean = JSON.parseObject(clientBean.getMobileData(), UpdateArgsBean.class);
                        callback.onUpdateArgs(argsBean);
                    }
                    return;
                } else if (ErrorCodeUtil.isHandledErrorCode(code.trim())) {//公共类处理(错误码的)
                    ErrorCodeUtil.handleErrorCode(context, code.trim());
                    return;
                }
            }
            callback.onUpdateFailed();
        } catch (Exception e) {
            callback.onUpdateFailed();
            LogUtils.verbose(logTag, "更新参数服务失败:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Packs a sign-in request: transaction type SIGN_IN, message type "00", network management
     * code "001" and operator "01 " with a trailing space. These are combined with the given
     * terminal id, trace number, batch and acceptor id.
     */
    private String buildSignInMessage(String cardAcceptorTerminalId, String systemsTraceAuditNum, String batchNo, String cardAcceptorId) {// 组装数据
        try {
            ExtendPayBean rq_extendPayBean = new ExtendPayBean();// 组装报文bean
            UnionPayBean rq_unionPayBean = new UnionPayBean();
            rq_extendPayBean.setTransType(TransType.SIGN_IN);
            rq_unionPayBean.setSystemsTraceAuditNumber(systemsTraceAuditNum);
            rq_unionPayBean.setCardAcceptorTerminalId(cardAcceptorTerminalId);
            rq_unionPayBean.setCardAcceptorId(cardAcceptorId);
            rq_unionPayBean.setMsgTypeCode("00");
            rq_unionPayBean.setBatchNo(batchNo);
            rq_unionPayBean.setNetMngInfoCode("001");
            rq_unionPayBean.setOperator("01 ");
            rq_extendPayBean.setUnionPayBean(rq_unionPayBean);
            // Packing produces raw ISO 8583 bytes, and Base64 turns them into text for the
            // request.
            byte[] sendMessage8583 = Iso8583Packer.pack(rq_extendPayBean, null);
            return Base64Util.encode(sendMessage8583);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when packing throws. The stack trace is printed and an empty string is
        // returned in place of a message.
        return "";
    }
}
