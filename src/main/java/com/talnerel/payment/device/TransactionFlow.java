/*
 * Submits a card sale to the payment server and then uploads its electronic signature, keeping the
 * current sale's state in a singleton. Callers store that state with init and then call startSign.
 * Once the controller is prepared and connected, the batch and serial numbers are read from the
 * device; setBatchInfo, arriving through DeviceCallback, then runs sendTransaction on a worker
 * thread. The sale is packed as ISO 8583 with MACs from the controller, Base64-encoded and posted.
 * A "00" reply leads to the signature packet, and every outcome goes to the PayCallback.
 * disconnectDevice prepares the controller again so it can disconnect.
 */
package com.talnerel.payment.device;

import android.content.Context;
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
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.PayCallback;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.payment.entity.ElecOtherInfo;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.payment.data.util.PacketLogger;

import java.util.regex.Pattern;

/**
 * 卡消费交易上送及电子签名流程
 */


public class TransactionFlow implements DeviceCallback, MacProvider {

    public final String TAG = TransactionFlow.class.getSimpleName();
    /**
     * Controller from the latest prepare. generateMac delegates to it, and it is passed back into
     * prepareController on the next start or disconnect.
     */
    private DeviceController manager;
    private Context context;
    /**
     * Receives every sale, signature and device-failure result. Most calls use it without a null
     * check, so init or initSign must run first.
     */
    private PayCallback callback;
    private String devName;
    private BaseInfo baseInfo;
    private MyExtra extra;
    private ElecOtherInfo elecInfo;
    /**
     * Sale data that the signature packet copies: PAN, amount, terminal and merchant ids, and
     * switching data. Its retrieval reference number is overwritten from the approved reply.
     */
    private UnionPayBean unionBean;
    /**
     * Sale packet to send. Its inner UnionPayBean receives the batch and trace numbers just before
     * packing.
     */
    private ExtendPayBean payBean;

    /**
     * Filled by setBatchInfo from the device read, and used by both the transaction packet and the
     * signature packet.
     */
    private String batchNo;
    private String traceNo;

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final TransactionFlow INSTANCE = new TransactionFlow();
    }

    public static TransactionFlow getInstance() {
        return Holder.INSTANCE;
    }

    // 发送电子签名报文
    private void sendSignRequest() {
        // Stays null until packing succeeds; every earlier failure returns, so no request is
        // posted without a packet.
        String mobileData = null;
        try {
            ExtendPayBean extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();

            // A fresh bean is built, so only the fields copied below go into the signature packet.
            extendPayBean.setTransType(TransType.SIGNATURE);

            unionPayBean.setPan(unionBean.getPan());
            unionPayBean.setAmount(unionBean.getAmount());
            unionPayBean.setRetrievalReferenceNumber(unionBean.getRetrievalReferenceNumber());
            // Uses the raw traceNo, while the transaction sent formatSerialNo(traceNo - 1). For
            // example, traceNo "124" gives the sale formatSerialNo(123), but the signature carries
            // "124".
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setSystemsTraceAuditNumber(traceNo);
            unionPayBean.setCardAcceptorTerminalId(unionBean.getCardAcceptorTerminalId());
            unionPayBean.setCardAcceptorId(unionBean.getCardAcceptorId());
            String switchingData = unionBean.getSwitchingData();

            // Switching data longer than 3000 characters is refused before packing and reported as
            // false with sign_tips_data_too_long. A null value makes length() throw, and the catch
            // below reports it instead.
            if (switchingData.length() > 3000) {
                // 上传签名数据长度过大
                callback.onResult(false, context.getString(R.string.sign_tips_data_too_long));
                return;
            }
            unionPayBean.setSwitchingData(switchingData);
            unionPayBean.setMsgTypeCode("22");
            extendPayBean.setUnionPayBean(unionPayBean);
            // this is passed as the MacProvider, so the MAC comes from the current controller
            // through generateMac.
            byte[] packet = Iso8583Packer.pack(extendPayBean, this);
            // A null or empty packet counts as a packing failure. The message, "交易成功，电子签名报文组装失败",
            // tells the user the sale succeeded but the signature packet could not be built.
            if (packet == null || packet.length == 0) {
                callback.onResult(false, "交易成功，电子签名报文组装失败");
                return;
            }

            mobileData = Base64Util.encode(packet);
            LogUtils.debug(TAG, "上送签名报文 = " + mobileData);
        } catch (Exception e) {
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            LogUtils.debug(TAG, "组装电子签名交易报文异常");
            // Packing problems report false, while failures after the post report true with
            // elec_sign_fail.
            callback.onResult(false, "交易成功，电子签名报文组装异常");
            return;
        }

        String result = null;
        try {
            // Posts the Base64 packet with the URL, user name and login key from baseInfo. This
            // runs on the executor thread that ran sendTransaction.
            result = ServerRequests.signServer(context,
                    baseInfo.getBaseUrl(),
                    baseInfo.getUserName(),
                    baseInfo.getLoginKey(),
                    mobileData);
            handleSignResult(result);
        } catch (Exception e) {
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            // The sale is already approved at this point, so a failed upload still reports true,
            // with elec_sign_fail.
            callback.onResult(true, context.getString(R.string.elec_sign_fail));
        }
    }

    // 处理签名上传结果
    private void handleSignResult(String result) {
        try {
            // Success needs all of these: a non-empty body, server code "00", non-empty
            // mobileData, a parsed reply and response code "00". Any other path reports true with
            // elec_sign_fail.
            if (!TextUtils.isEmpty(result)) {
                HttpClientBean clientBean = new Gson().fromJson(result, HttpClientBean.class);
                if (clientBean != null &&
                        "00".equals(clientBean.getCode()) &&
                        !TextUtils.isEmpty(clientBean.getMobileData())) {
                    // mobileData is decoded by CryptoUtils and parsed with this object as the
                    // MacProvider.
                    UnionPayBean unionPayBean = Iso8583Parser.parse(CryptoUtils.decode(clientBean.getMobileData()), this);
                    PacketLogger.log(unionPayBean, "签名结果报文");
                    // 成功
                    if (unionPayBean != null &&
                            "00".equals(unionPayBean.getResponseCode())) {
                        callback.onResult(true, context.getString(R.string.elec_sign_succ));
                        return;
                    }
                }
            }
            callback.onResult(true, context.getString(R.string.elec_sign_fail));
        } catch (Exception e) {
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            callback.onResult(true, context.getString(R.string.elec_sign_fail));
        }
    }

    // 发送交易请求
    private void submitTransactionAsync() {
        // The packing and the network post run off the calling thread, so the transaction and
        // signature results reach the callback on the executor thread.
        ThreadManager.getInstance().getExecutor().submit(() -> {
            sendTransaction();
        });
    }

    // 准备好设备断开连接流程
    private void onDisconnectDeviceReady(DeviceController manager) {
        // If the controller reports it is connected, a disconnect is requested; otherwise
        // onFlowEnd completes the flow at once.
        this.manager = manager;
        manager.init();
        if (this.manager.isConnect()) {
            this.manager.disconnect();
        } else {
            onFlowEnd();
        }
    }

    // 设备准备好后开始签名流程
    private void onSignReady(DeviceController manager) {
        this.manager = manager;
        manager.init();
        LogUtils.error(TAG, "***************************************************************************************");
        LogUtils.error(TAG, "*******                              签名流程开始                                 ******");
        LogUtils.error(TAG, "***************************************************************************************");
        // A disconnected device ends the attempt with false and no device call. A connected one
        // reads its numbers on the executor.
        if (manager.isConnect()) {
            // 获取批次号和流水号
            ThreadManager.getInstance().getExecutor().submit(() -> {
                // The device answers through the DeviceCallback methods, and setBatchInfo is the
                // one that starts the transaction.
                readBatchAndSerial();
            });
        } else {
            callback.onResult(false, "设备不是连接状态");
        }
    }

    // 处理交易结果
    private void handleTransResult(String result) throws Exception {
        String msg = null;
        boolean isHongbaoEnable = (boolean) ConfigStore.getInstance().get("hongbao_enable");
        // An empty body, a missing bean, a server code other than "00" or "-2", or empty
        // mobileData all end in to_pay_fail. The exception is a non-empty server msg, which
        // replaces it.
        if (!TextUtils.isEmpty(result)) {
            HttpClientBean clientBean = new Gson().fromJson(result, HttpClientBean.class);
            if (clientBean != null &&
                    "00".equals(clientBean.getCode()) &&
                    !TextUtils.isEmpty(clientBean.getMobileData())) {
                UnionPayBean unionPayBean = Iso8583Parser.parse(CryptoUtils.decode(clientBean.getMobileData()), this);
                PacketLogger.log(unionPayBean, "交易结果报文");
                // Response "00" means approval. The reply's retrieval reference number is copied
                // into unionBean, and the signature request is then sent on this same thread.
                if (unionPayBean != null && "00".equals(unionPayBean.getResponseCode())) {
                    //得到之前交易报文的 retrievalReferenceNumber
                    unionBean.setRetrievalReferenceNumber(unionPayBean.getRetrievalReferenceNumber());
                    sendSignRequest();
                    return;
                } else if (unionPayBean != null && "77".equals(unionPayBean.getResponseCode())) {
                    msg = context.getString(R.string.to_pay_fail_resignin);
                } else if (unionPayBean != null && "51".equals(unionPayBean.getResponseCode())) {
                    msg = context.getString(R.string.to_pay_fail_no_money);
                } else if (unionPayBean != null && "55".equals(unionPayBean.getResponseCode())) {
                    msg = context.getString(R.string.to_pay_fail_error_pwd);
                } else if (unionPayBean != null && "75".equals(unionPayBean.getResponseCode())) {
                    msg = context.getString(R.string.to_pay_fail_error_pwd_too_much);
                } else if (unionPayBean != null && "96".equals(unionPayBean.getResponseCode())) {
                    // For "96", the noUse56 text is shown to the user. If it is empty, to_pay_fail
                    // is used instead.
                    String noUse56 = unionPayBean.getNoUse56();
                    //交易错误展示错误码
                    if (!TextUtils.isEmpty(noUse56)) {
                        LogUtils.debug(TAG, "交易结果，noUse56 = " + noUse56);
                        //交易错误展示错误码
                        if (Pattern.matches("(^[0-9]{5}[\\s\\S]*$)", noUse56)) {
                            msg = noUse56.substring(6, noUse56.length());
                            String errCode = noUse56.substring(0, 5);
                            callback.onResultWithCode(false, msg, errCode);
                            return;
                        } else {
                            callback.onResult(false, noUse56);
                            return;
                        }
                    } else {
                        msg = context.getString(R.string.to_pay_fail);
                    }
                } else {
                    msg = context.getString(R.string.to_pay_fail);
                }
            } else if (clientBean != null && "-2".equals(clientBean.getCode())) {
                msg = "网络不稳定，请核查交易是否成功";
            } else {
                msg = context.getString(R.string.to_pay_fail);
                if (clientBean != null && !TextUtils.isEmpty(clientBean.getMsg())) {
                    msg = clientBean.getMsg();
                }
            }
        } else {
            msg = context.getString(R.string.to_pay_fail);
        }
        // Every path that is neither approved nor returned early ends here with false.
        callback.onResult(false, msg);
    }

    // 发送交易数据
    private void sendTransaction() {
        String mobileData = null;
        String finalTraceNo = null;
        try {
            // The audit number sent is one less than the device traceNo: "124" becomes 123 and
            // then formatSerialNo(123). A null or non-numeric traceNo throws here and is reported
            // as a packing exception.
            int serialNo = Integer.parseInt(traceNo) - 1;
            finalTraceNo = CardDataUtils.formatSerialNo(serialNo);
            // The same number goes into extra, so the request fields match the packet.
            extra.setSystemTrackingNumber(finalTraceNo);
            payBean.getUnionPayBean().setBatchNo(batchNo);
            payBean.getUnionPayBean().setSystemsTraceAuditNumber(finalTraceNo);
            byte[] packet = Iso8583Packer.pack(payBean, this);
            if (packet == null || packet.length == 0) {
                callback.onResult(false, "交易报文组装失败");
                return;
            }
            mobileData = Base64Util.encode(packet);
            LogUtils.debug(TAG, "上传交易报文：" + mobileData);
        } catch (Exception e) {
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            LogUtils.debug(TAG, "组装交易报文异常");
            callback.onResult(false, "交易报文组装异常，交易失败");
            return;
        }
        try {
            // Joins posCati, the batch number and the decremented trace number with no separators.
            // For example, "T1" + "000001" + "000123" gives "T1000001000123".
            String constStr = extra.getPosCati() + batchNo + finalTraceNo;
            // Sends the sale fields, elecInfo's purchase fields, BaseApp.isActivate and five
            // ConfigStore entries, each cast to String, along with the packet.
            String result = ServerRequests.ownerCardPayment(context,
                    baseInfo.getBaseUrl(),
                    baseInfo.getUserName(),
                    payBean.getUnionPayBean().getPan(),
                    elecInfo.getAmount(),
                    baseInfo.getLoginKey(),
                    mobileData,
                    extra,
                    elecInfo.getBuyCount(),
                    elecInfo.getBankCustomerNo(),
                    elecInfo.getRecommendCusNo(),
                    constStr,
                    elecInfo.getVouchersNos(),
                    BaseApp.isActivate,
                    (String) ConfigStore.getInstance().get("insurFee"),
                    (String) ConfigStore.getInstance().get("claimsAmount"),
                    (String) ConfigStore.getInstance().get("insuranceCompanyName"),
                    (String) ConfigStore.getInstance().get("interestLossRate"),
                    (String) ConfigStore.getInstance().get("capitalSafetyLimit"));
            handleTransResult(result);
            return;
        } catch (MacCheckException cEx) {
            if (cEx.errorType == 0) {
                LogUtils.error(TAG, "MAC校验不通过");
                callback.onResult(false, context.getString(R.string.mac_check_exception));
                return;
            } else {
                LogUtils.warn(TAG, Log.getStackTraceString(cEx));
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "上送交易数据出现异常：" + Log.getStackTraceString(e));
        }
        // Reached only after an exception, because the normal path returns right after
        // handleTransResult.
        callback.onResult(false, context.getString(R.string.to_pay_exception));
    }

    // 读取批次号以及流水号
    private void readBatchAndSerial() {
        manager.readBatchNoAndSerailNo();
    }

    // 初始化签名流程
    public TransactionFlow initSign(Context context,
                                    String devName,
                                    BaseInfo baseInfo,
                                    PayCallback callback) {
        // Sets only the context, device name, base info and callback. The sale fields keep
        // whatever an earlier init stored in this singleton.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.devName = devName;
        this.baseInfo = baseInfo;
        return this;
    }

    // 初始化
    public TransactionFlow init(Context context,
                                String devName,
                                BaseInfo baseInfo,
                                MyExtra extra,
                                UnionPayBean unionBean,
                                ExtendPayBean payBean,
                                ElecOtherInfo elecInfo,
                                PayCallback callback) {
        // Overwrites every field from the previous sale; only the application context is kept.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.devName = devName;
        this.baseInfo = baseInfo;
        this.extra = extra;
        this.elecInfo = elecInfo;
        this.payBean = payBean;
        this.unionBean = unionBean;
        return this;
    }

    // 断开设备连接
    public void disconnectDevice() {
        // The prepared controller goes to onDisconnectDeviceReady, and this object receives its
        // device events.
        DeviceConnector.prepareController(context, devName, manager, this, manager -> {
            onDisconnectDeviceReady(manager);
        });
    }

    // 开始签名流程
    public void startSign() {
        // The prepared controller goes to onSignReady, which starts the read of the batch and
        // serial numbers.
        DeviceConnector.prepareController(context, devName, manager, this, manager -> {
            onSignReady(manager);
        });
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void saveBatchNoAndSerial(String batchNo, String serialNo) {
        // Writes back the next serial number. A value of 999999 or more restarts at "000001" and
        // is then incremented, so "000123" becomes 124 and "999999" becomes 2. Each result is
        // formatted with formatSerialNo before writeBatchNoAndSerailNo. Empty or non-numeric input
        // writes nothing, and errors are only printed.
        if (!TextUtils.isEmpty(serialNo) && MaskUtils.isNumeric(serialNo)) {
            try {
                int serialNoCount = Integer.parseInt(serialNo);
                if (serialNoCount >= 999999) {
                    serialNo = "000001";
                }
                int temp = Integer.parseInt(serialNo);
                temp++;
                serialNo = CardDataUtils.formatSerialNo(temp);
                manager.writeBatchNoAndSerailNo(batchNo, serialNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPinEntry() {
    }

    @Override
    public void onCardRead() {
    }

    @Override
    public void onCardDetect() {
    }

    @Override
    public void setBatchInfo(String batchNo, String traceNo) {
        // Stores the device values and then submits the transaction; every delivery starts another
        // submission.
        this.traceNo = traceNo;
        this.batchNo = batchNo;
        // 提交交易进程进行交易流程处理
        submitTransactionAsync();
    }

    @Override
    public void onFailure(String errorMsg) {
        // Device failures go straight to the caller as false, with the device's own message.
        callback.onResult(false, errorMsg);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onCardInsert() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onStatus(int status, String message) {
    }

    @Override
    public void onCardInfo(CardType cardType, String cardNo, String expiryDate, String pinBlock, String finalKsnCount, String emv) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFlowEnd() {
        // Logs the end banner and then calls onFinish. onDisconnectDeviceReady calls it directly
        // when the device is already disconnected.
        LogUtils.error(TAG, "***************************************************************************************");
        LogUtils.error(TAG, "*******                              签名流程结束                                 ******");
        LogUtils.error(TAG, "***************************************************************************************");
        callback.onFinish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNotify(String message) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onWarn(String message) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public String generateMac(String macOrigin) {
        // Both Iso8583Packer and Iso8583Parser receive this object as their MacProvider, so MACs
        // are computed by the current controller, which must already be set.
        return manager.generateMac(macOrigin);
    }

    @Override
    public void onReadStacktraceFailed() {
        callback.onResult(false, context.getString(R.string.read_stacktrace_fail));
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUpdateSystemNoFailed() {
        callback.onResult(false, context.getString(R.string.update_systemno_fail));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onErrorDetail(String errWhere, String errMsg) {
        // Error details are only logged at verbose level, and the caller is not told.
        LogUtils.verbose(TAG, String.format("errWhere = %1$s, errMsg = %2$s", errWhere, errMsg));
    }

    @Override
    public void onCode(int code, String emv) {
    }

    @Override
    public void onWait() {

    }

    @Override
    public void onSkip() {

    }

    @Override
    public void onPrint() {

    }

    @Override
    public void onClose() {

    }

}
