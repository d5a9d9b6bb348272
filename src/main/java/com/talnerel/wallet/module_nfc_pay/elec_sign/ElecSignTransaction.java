/*
 * Runs a card payment and then uploads the cardholder's electronic signature for it, both as ISO
 * 8583 packets sent through ServerRequests. submitTransaction stores the transaction bean, trace
 * number and batch number in fields and queues sendTransaction on an executor thread.
 * handleTradeResponse parses the reply, and on response code 00 sendSignature packs the signature
 * data from the same bean, with handleSignResponse reporting the outcome. Payment and signature
 * results go to the PayCallback given at construction, and the object passes itself as the
 * MacProvider to packing and parsing. getSignData turns a signature bitmap into Base64 JBIG data,
 * and requestRiskControlInfo queries a separate risk configuration.
 */
package com.talnerel.wallet.module_nfc_pay.elec_sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.Iso8583Packer;
import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.MacProvider;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.core.iso8583.utils.MacCheckException;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.base.util.FileUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.mobile.jni.SdjJbigTools;
import com.talnerel.payment.data.util.BitmapSaver;
import com.talnerel.payment.data.util.BmpConverter;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.payment.data.util.PacketLogger;
import com.talnerel.payment.entity.ElecOtherInfo;
import com.talnerel.payment.entity.RiskControlInfoBean;
import com.talnerel.payment.callback.PayCallback;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_nfc_pay.utils.DesUtils;
import com.talnerel.wallet.module_nfc_pay.utils.NfcDeviceConfig;
import com.talnerel.wallet.util.PayBindHelper;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 电子签名
 */
public class ElecSignTransaction implements MacProvider {

    private final PayCallback callback;
    private Context context;
    private String logTag = ElecSignTransaction.class.getName();
    /**
     * Trace number as given to submitTransaction. The payment packet uses this value minus one,
     * while the signature packet uses it unchanged.
     */
    private String traceNo;
    private String batchNo;
    private String terminalId;
    /**
     * Original transaction set by submitTransaction. sendSignature copies its PAN, amount,
     * terminal and acceptor ids and switching data, and handleTradeResponse overwrites its
     * retrieval reference number with the host's.
     */
    private UnionPayBean transBean;

    public ElecSignTransaction(Context context, PayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Builds and uploads the signature packet for an approved payment. It needs transBean, traceNo
     * and batchNo from submitTransaction, and it runs on the same worker thread as
     * sendTransaction.
     */
    private void sendSignature() {
        ExtendPayBean signaturePack = null;
        String strSignaturePack = null;
        try {
            signaturePack = new ExtendPayBean();
            UnionPayBean signaturePayBean = new UnionPayBean();
            signaturePack.setTransType(TransType.SIGNATURE);
            signaturePayBean.setPan(transBean.getPan());
            signaturePayBean.setAmount(transBean.getAmount());
            signaturePayBean.setRetrievalReferenceNumber(transBean.getRetrievalReferenceNumber());
            signaturePayBean.setBatchNo(batchNo);
            signaturePayBean.setSystemsTraceAuditNumber(traceNo);
            signaturePayBean.setCardAcceptorTerminalId(transBean.getCardAcceptorTerminalId());
            signaturePayBean.setCardAcceptorId(transBean.getCardAcceptorId());
            // The original bean's switching data is copied into the signature packet. Anything
            // over 3000 characters stops here with file_too_large and nothing is uploaded.
            String StrSignature = transBean.getSwitchingData();
            if (StrSignature.length() > 3000) {
                //签名保存文件过大
                callback.onResult(false, context.getString(R.string.file_too_large));
                return;
            }
            signaturePayBean.setSwitchingData(StrSignature);
            signaturePayBean.setMsgTypeCode("22");
            signaturePack.setUnionPayBean(signaturePayBean);
            // This object is passed as the MacProvider, so its generateMac and key derivation are
            // available to the packer.
            byte[] b = Iso8583Packer.pack(signaturePack, ElecSignTransaction.this);
            if (b == null || b.length == 0) {
                //交易成功，电子签名报文组装失败
                callback.onResult(false, "交易成功，电子签名报文组装失败");
                return;
            }
            strSignaturePack = Base64Util.encode(b);
            LogUtils.debug(logTag, "上送签名报文 = " + strSignaturePack);
        } catch (Exception e) {
            LogUtils.warn(logTag, Log.getStackTraceString(e));
            LogUtils.debug(logTag, "组装电子签名交易报文异常");
            //交易成功，电子签名报文组装异常
            callback.onResult(false, "交易成功，电子签名报文组装异常");
            return;
        }
        try {
            // Synchronous network call on the current worker thread; the JSON reply goes to
            // handleSignResponse.
            String string = ServerRequests.signServer(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context), strSignaturePack);

            handleSignResponse(string);
        } catch (Exception e) {
            // Upload failures report true because this method only runs after the payment was
            // approved; only the signature step failed.
            LogUtils.warn(logTag, Log.getStackTraceString(e));
            // 签名失败
            callback.onResult(true, context.getString(R.string.failed_to_sign));
        }
    }

    /**
     * 数据前16位分两段处理，第一段经密钥加密后与第二段组合，再用密钥加密
     */
    public static String decryptData(String encrypt16Key, String encryptData) {
        // 报文加密向量
        String cipher = encryptData.substring(0, 8);
        // Only the first 16 characters are used, and the input must have at least 16 or substring
        // throws.
        String cipher2 = encryptData.substring(8, 16);
        // The first 8 characters are text-encoded and passed through DesUtils.encryptHex with the
        // key, and the next 8 are only text-encoded and appended. The joined string is combined,
        // formatted and passed through encryptHex again with the same key, and that result is
        // returned.
        String encryptVector = DesUtils.encryptHex(Base64Util.encodeText(cipher), encrypt16Key)
                + Base64Util.encodeText(cipher2);
        String clearData = Base64Util.combine(encryptVector);
        String clearData2= Base64Util.format(clearData);
        return DesUtils.encryptHex(clearData2, encrypt16Key);
    }

    /**
     * 处理签名请求返回数据，本质与交易数据处理方式相同
     * */
    private void handleSignResponse(String response) {

        // Signing counts as successful only when the envelope code is 00, mobileData is present
        // and the parsed packet's response code is 00. Every other path, including a parse
        // exception, reports failed_to_sign with true.
        try {
            if (!TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                HttpClientBean httpClientBean = gson.fromJson(response, HttpClientBean.class);
                if (httpClientBean != null && "00".equals(httpClientBean.getCode())) {
                    String responsePack = httpClientBean.getMobileData();
                    if (!TextUtils.isEmpty(responsePack)) {
                        UnionPayBean retPayBean = null;
                        //解交易返回来的报文
                        byte[] respData = CryptoUtils.decodeData(responsePack);
                        retPayBean = Iso8583Parser.parse(respData,ElecSignTransaction.this);
                        PacketLogger.print(retPayBean, "签名结果报文");
                        if (retPayBean != null && "00".equals(retPayBean.getResponseCode())) {
                            callback.onResult(true, context.getString(R.string.sign_success));
                            return;
                        }
                    }
                }
            }
            // 签名失败
            callback.onResult(true, context.getString(R.string.failed_to_sign));
        } catch (Exception e) {
            LogUtils.warn(logTag, Log.getStackTraceString(e));
            // 签名失败
            callback.onResult(true, context.getString(R.string.failed_to_sign));
        }
    }



    /**
     * 交易结果处理逻辑
     */
    private void handleTradeResponse(String response) throws Exception {

        // Defaults are used when no branch below returns. isSuccess only becomes true on the 00
        // path, which returns through sendSignature, so every callback made from this method
        // passes false.
        String respMessage = context.getString(R.string.card_pay_error);
        boolean isSuccess = false;

        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            HttpClientBean httpClientBean = gson.fromJson(response, HttpClientBean.class);
            // 报文返回成功
            if (httpClientBean != null && "00".equals(httpClientBean.getCode())
                    && !TextUtils.isEmpty(httpClientBean.getMobileData())) {

                // 1、解析未签名报文，判定交易结果
                UnionPayBean retPayBean = null;
                byte[] respData = CryptoUtils.decodeData(httpClientBean.getMobileData());
                retPayBean = Iso8583Parser.parse(respData,ElecSignTransaction.this);
                PacketLogger.print(retPayBean, "交易结果报文");

                // On approval, the host's retrieval reference number replaces the one in transBean
                // so the signature packet carries it, and the signature upload follows on the same
                // thread. No payment result is reported here; sendSignature and handleSignResponse
                // report the final outcome.
                if (retPayBean != null && "00".equals(retPayBean.getResponseCode())) {
                    isSuccess = true;
                    // modify some data
                    transBean.setRetrievalReferenceNumber(retPayBean.getRetrievalReferenceNumber());
                    sendSignature();
                    return;
                } else if (retPayBean != null && "77".equals(retPayBean.getResponseCode())) {
                    // 状态错误，请查帐
                    respMessage = context.getString(R.string.status_error);
                } else if (retPayBean != null && "51".equals(retPayBean.getResponseCode())) {
                    // 余额不足
                    respMessage = context.getString(R.string.status_lack);
                } else if (retPayBean != null && "55".equals(retPayBean.getResponseCode())) {
                    // 密码错误
                    respMessage = context.getString(R.string.card_password_error);
                } else if (retPayBean != null && "75".equals(retPayBean.getResponseCode())) {
                    // 超过最大可输入密码，请重启交易
                    respMessage = context.getString(R.string.card_pwd_restart);
                } else if (retPayBean != null && "96".equals(retPayBean.getResponseCode())) {
                    // For code 96, field noUse56 may carry a risk-control message. If it is empty,
                    // the flow falls through to card_pay_error.
                    String noUse56 = retPayBean.getNoUse56();
                    // 风控CODE
                    if (!TextUtils.isEmpty(noUse56)) {
                        LogUtils.debug(logTag, "交易结果，noUse56 = " + noUse56);
                        // The pattern requires five leading digits. Example: "12345 verify
                        // identity" gives respCode "12345" and message "verify identity", with
                        // index 5 skipped as a separator. Text without five leading digits is
                        // shown as it is.
                        String pattern = "(^[0-9]{5}[\\s\\S]*$)";
                        if (Pattern.matches(pattern, noUse56)) {
                            String respCode = noUse56.substring(0, 5);
                            String message = noUse56.substring(6, noUse56.length()); // 风险提示对应的具体请求
                            callback.onResultWithCode(isSuccess, message, respCode);
                            return;
                        } else {
                            callback.onResult(isSuccess, noUse56);
                            return;
                        }
                    }
                }
            } else if (httpClientBean != null && "-2".equals(httpClientBean.getCode())) {
                //网络不稳定，请核查交易是否成功
                callback.onResult(isSuccess, "网络不稳定，请核查交易是否成功");
                return;
            } else {
                // Any other envelope code shows the server's msg when present, else
                // card_pay_error.
                if (httpClientBean != null && !TextUtils.isEmpty(httpClientBean.getMsg())) {
                    respMessage = httpClientBean.getMsg();
                }
            }
        }
        callback.onResult(isSuccess, respMessage);
    }


    /**
     * 处理交易请求
     */

    private void sendTransaction(MyExtra extra, ExtendPayBean extendPayBean, ElecOtherInfo elecOtherInfo) {
        String strPack = null;
        String traceNum = null;
        // Example: traceNo "000123" parses to 123, and formatTraceNo(122) becomes the trace number
        // in both extra and the packet. A non-numeric traceNo throws here and is reported as a
        // packing exception.
        try {
            // 重新计算跟踪号
            traceNum = CardDataUtils.formatTraceNo(Integer.parseInt(traceNo) - 1);
            extra.setSystemTrackingNumber(traceNum);
            // modify some data
            extendPayBean.getUnionPayBean().setBatchNo(batchNo);
            extendPayBean.getUnionPayBean().setSystemsTraceAuditNumber(traceNum);
            byte[] b = Iso8583Packer.pack(extendPayBean, ElecSignTransaction.this);
            if (b == null || b.length == 0) {
                callback.onResult(false, "交易报文组装失败");
                return;
            }
            strPack = Base64Util.encode(b);
            LogUtils.debug(logTag, "上传交易报文：" + strPack);
        } catch (Exception e) {
            LogUtils.warn(logTag, Log.getStackTraceString(e));
            LogUtils.debug(logTag, "组装交易报文异常");
            callback.onResult(false, "交易报文组装异常，交易失败");
            return;
        }

        try {
            // The transaction id is the plain concatenation of the POS id from extra, the batch
            // number and the adjusted trace number. The ConfigStore values below are cast to
            // String, so a value of another type throws here and ends in card_pay_fail.
            String TXNTXNID = extra.getPosCati() + batchNo + traceNum;
            // 调用交易接口，刷折交易上送
            String string = ServerRequests.ownerCardPayment(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context),
                    extendPayBean.getUnionPayBean().getPan(),
                    elecOtherInfo.getAmount(),
                    UserInfoUtils.getLoginKey(context), strPack, extra,
                    elecOtherInfo.getBuyCount(), elecOtherInfo.getBankCustomerNo(),
                    elecOtherInfo.getRecommendCusNo(), TXNTXNID,
                    elecOtherInfo.getVouchersNos(), BaseApp.isActivate, (String)ConfigStore.getInstance().get("insurFee"),(String) ConfigStore.getInstance().get("claimsAmount"),(String)ConfigStore.getInstance().get("insuranceCompanyName"),
                    (String)ConfigStore.getInstance().get("interestLossRate"),(String)ConfigStore.getInstance().get("capitalSafetyLimit"));

            handleTradeResponse(string);
            return;
        } catch (MacCheckException e) {
            // errorType 0 is reported as MAC_invalid. Other MacCheckException types and all other
            // exceptions, including any thrown by handleTradeResponse, end in card_pay_fail.
            if (e.errorType == 0) {
                LogUtils.error(logTag, "MAC校验不通过");
                callback.onResult(false, context.getString(R.string.MAC_invalid));
                return;
            } else {
                LogUtils.warn(logTag, Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            LogUtils.verbose(logTag, "上送交易数据出现异常：" + Log.getStackTraceString(e));
        }
        callback.onResult(false, context.getString(R.string.card_pay_fail));
    }

    /**
     * Converts a signature bitmap to Base64 JBIG data through three files in the app's files
     * directory. Grayscale pixels are written as sign.bmp, reloaded and saved by BitmapSaver as
     * signature.bmp, then the native bmp2jbg writes test.jbg, whose bytes are encoded. Returns
     * null if reloading, saving or the JBIG step fails, and the same file names are reused on
     * every call.
     */
    public String getSignData(Bitmap src) {
        String rootPath = context.getFilesDir() + "/";
        String fileSign = rootPath + "sign.bmp";
        String fileJbig = rootPath + "test.jbg";
        String file565 = rootPath + "signature.bmp";
        Bitmap dest = BitmapUtils.toGrayscale(src);
        byte[][] img = BmpConverter.toPixels(dest);
        // The grayscale bitmap is recycled once its pixel matrix is taken; dest is then reused for
        // the reloaded file.
        dest.recycle();
        dest = null;
        //创建文件
        BmpConverter.writeBmp(img, fileSign);
        //加载文件
        dest = BitmapFactory.decodeFile(fileSign);
        if (dest == null) {
            return null;
        }
        //生成565文件
        if (!new BitmapSaver().save(dest, file565)) {
            return null;
        }
        //生成jbg文件
        int ret = SdjJbigTools.bmp2jbg(file565, fileJbig);
        // bmp2jbg signals success with 0; any other value returns null.
        if (ret != 0) {
            //生成JBG失败
            return null;
        }
        byte[] bytes = FileUtils.readFileBytes(fileJbig);

        return Base64Util.encode(bytes);
    }

    /**
     * 保存交易数据，并在后台线程上送交易
     */
    public void submitTransaction(String account, String amount, final MyExtra extra, final UnionPayBean transBean,
                                 final ExtendPayBean extendPayBean, final ElecOtherInfo otherInfo, String traceNo, String batchNo) {
        // Fields are set before the task is queued, so the worker thread reads these values.
        this.transBean = transBean;
        this.traceNo = traceNo;
        this.batchNo = batchNo;
        // Returns at once; the result arrives later through the callback, from the executor
        // thread.
        ThreadManager.getInstance().getExecutor().submit(() -> {
            sendTransaction(extra, extendPayBean, otherInfo);
        });
    }

    /**
     * 删除中间转换文件
     */
    public void reset() {
        // Deletes only test.jbg; sign.bmp and signature.bmp remain in the files directory.
        String rootPath = context.getFilesDir() + "/";
        String fileJbig = rootPath + "test.jbg";
        File file = new File(fileJbig);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 获取明文mac key（mac key由主密钥加密下发）
     */
    public String getClearMacKey() {
        // Two-step key unwrap: the stored master key is decrypted with the transport key, and the
        // clear master key then decrypts the value held in NfcDeviceConfig.extraInfo.
        String clearMasterKey = DesUtils.decryptHex(NfcDeviceConfig.masterKey, NfcDeviceConfig.transportKey("<TRANSPORT_KEY>")); // 主密钥 main key
        String clearMacKey = DesUtils.decryptHex(NfcDeviceConfig.extraInfo, clearMasterKey); // Mac key加密密钥为主密钥
        return clearMacKey;
    }



    @Override
    public String generateMac(String macOrigin) {
        // The key is unwrapped again on every call; nothing is cached between MAC computations.
        return ElecSignTransaction.decryptData(getClearMacKey(), macOrigin);
    }

    //风控规则判断
    public void requestRiskControlInfo(String accountNo, PayBindHelper.ResultCallback callback) {

        // Runs the network query on the calling thread. Success needs envelope code 00 and
        // non-empty mobileData, which is itself JSON parsed into RiskControlInfoBean. Every other
        // case, including exceptions, calls onError2 with an empty string.
        try {
            String string = ServerRequests.findAppSkipConfig(context, terminalId, UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context), accountNo);

            if (!TextUtils.isEmpty(string)) {
                Gson gson = new Gson();
                HttpClientBean httpClientBean = gson.fromJson(string, HttpClientBean.class);

                if ("00".equals(httpClientBean.getCode())) {
                    String respData = httpClientBean.getMobileData();
                    if (!TextUtils.isEmpty(respData)) {
                        RiskControlInfoBean riskControlInfoBean = new Gson().fromJson(respData, RiskControlInfoBean.class);
                        callback.onSuccess(riskControlInfoBean);
                        return;
                    }
                }
            }
            callback.onError2("");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError2("");
        }
    }
}
