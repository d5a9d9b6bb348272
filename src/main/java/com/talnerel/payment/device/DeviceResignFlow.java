/*
 * Builds a TransType.SIGNATURE message for a finished card transaction, uploads it through the
 * server, and can first check that the connected reader is the one bound to the user. For the
 * check, checkDeviceSn loads the stored Sn and connects; the reader's Sn comes back in onMessage
 * and verifySn compares it. For the upload, initForSign then startResignFlow: a worker packs the
 * fields as ISO 8583 with MACs from the reader, Base64-encodes, posts, and parses the reply.
 * Results go to the SignCallback of this shared singleton, whose fields persist between runs.
 */
package com.talnerel.payment.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.Iso8583Packer;
import com.talnerel.base.core.iso8583.Iso8583Parser;
import com.talnerel.base.core.iso8583.MacProvider;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.core.iso8583.utils.MacCheckException;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.SignCallback;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.payment.data.util.PacketLogger;

import java.io.IOException;

public class DeviceResignFlow implements DeviceCallback, MacProvider {

    private static final String TAG = "r";

    /**
     * Set by both connection paths, and onFlowEnd reports only when it is true. Nothing here sets
     * it back to false, so after the first connection every flow end reaches callback.onFinish.
     */
    private boolean resigning = false;

    /**
     * Comes from DeviceConnector. It supplies the Sn, the connection state and every MAC used when
     * packing and parsing.
     */
    private DeviceController device;
    private SignCallback callback;

    private Context context;
    private DevInfo devInfo;
    private BaseInfo baseInfo;
    /**
     * Sn recorded for the bound reader and loaded in checkDeviceSn. It is null when no record
     * matches, and then verifySn finds no match.
     */
    private String sn;

    //返流数据
    private String switchingData;
    //帐号
    private String pan;
    //交易金额
    private String amount;
    //交易检索号
    private String retrievalReferenceNumber;
    //批次号
    private String batchNo;
    //POS流水号
    private String systemsTraceAuditNumber;
    //终端号
    private String terminalId;
    //商户号
    private String acceptorId;

    public static DeviceResignFlow getInstance() {
        return SignFlowHolder.INSTANCE;
    }

    private static class SignFlowHolder {
        private static final DeviceResignFlow INSTANCE = new DeviceResignFlow();
    }

    /**
     * @param context    上下文
     * @param switchingData  返流数据
     * @param pan  帐号
     * @param amount   交易金额
     * @param retrievalReferenceNumber   交易检索号
     * @param batchNo  批次号
     * @param systemsTraceAuditNumber   POS流水号
     * @param terminalId   终端号
     * @param acceptorId   商户号
     * @param devInfo   设备
     * @param callback 回调
     */
    public DeviceResignFlow initForSign(Context context, DevInfo devInfo, String switchingData,String pan,String amount,String retrievalReferenceNumber,String batchNo,String systemsTraceAuditNumber,String terminalId,String acceptorId, SignCallback callback) {
        this.context = context;
        this.devInfo = devInfo;
        this.switchingData = switchingData;
        this.pan=pan;
        this.amount=amount;
        this.retrievalReferenceNumber=retrievalReferenceNumber;
        this.batchNo=batchNo;
        this.systemsTraceAuditNumber=systemsTraceAuditNumber;
        this.terminalId=terminalId;
        this.acceptorId=acceptorId;
        this.callback = callback;
        // The upload goes to the server of the logged-in session.
        this.baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(UrlUtils.getBaseUrl(context));
        baseInfo.setUserName(UserInfoUtils.getUserId(context));
        baseInfo.setLoginKey(UserInfoUtils.getLoginKey(context));
        baseInfo.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        return this;
    }

    /**
     * @param context  上下文
     * @param devInfo  设备
     * @param callback 回调
     */
    public DeviceResignFlow initForCheck(Context context, DevInfo devInfo, SignCallback callback) {
        // Sets only what the Sn check needs. The transaction fields and baseInfo keep their values
        // from any earlier initForSign.
        this.context = context;
        this.devInfo = devInfo;
        this.callback = callback;
        return this;
    }

    public void startResignFlow() {
        // devInfo must already be set by an init call. The ready handler starts the upload.
        DeviceConnector.connect(context, devInfo.getName(), this.device, this, this::onResignDevice);
    }

    /**
     * 重签名之前 校验设备sn
     */
    public void checkDeviceSn() {
        // Requires initForCheck or initForSign first, because devInfo must be non-null. The
        // expected Sn is the one stored when the reader with devInfo's id was bound.
        Pos pos = new Pos().queryLandiPosByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), devInfo.getId());
        // When no record is found, sn stays null and the later comparison reports a mismatch.
        sn = pos == null ? null : pos.getSn();
        // The ready handler either disconnects a connected reader or ends the flow straight away.
        DeviceConnector.connect(context, devInfo.getName(), this.device, this, this::onSnCheckDevice);
    }

    @Override
    public void onMessage(String stringResId) {
        // An empty Sn from the reader counts as a failure. It is reported, and the reader is
        // disconnected.
        if (!stringResId.isEmpty()) {
            verifySn(stringResId);
        } else {
            LogUtils.verbose(TAG, "sn获取失败:" + stringResId);
            callback.onSignResult(false, "Sn获取失败");
            device.disconnect();
        }
    }

    /**
     * 比对Sn
     * @param serialNumber 设备返回的Sn
     */
    public void verifySn(String serialNumber) {
        // Calling equals on the reader's value makes a null stored sn a mismatch. On a match the
        // reader stays connected for the upload; on a mismatch it is disconnected after the
        // failure is reported.
        if (serialNumber.equals(sn)) {
            callback.onSignResult(true, context.getString(R.string.re_elecsign_check_sn_success));
            LogUtils.error(TAG, "*********************************************************************************************");
            LogUtils.error(TAG, "*******                              设备重签Sn检查流程结束                             ******");
            LogUtils.error(TAG, "*******                                    结果：匹配                                  ******");
            LogUtils.error(TAG, "*********************************************************************************************");
        } else {
            callback.onSignResult(false, context.getString(R.string.re_elecsign_check_sn_fail));
            device.disconnect();
            LogUtils.error(TAG, "*********************************************************************************************");
            LogUtils.error(TAG, "*******                              设备重签Sn检查流程结束                             ******");
            LogUtils.error(TAG, "*******                                    结果：不匹配                                 ******");
            LogUtils.error(TAG, "*********************************************************************************************");
        }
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
    public void onInit() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onStatus(int status, String msg) {

    }

    @Override
    public void onCardInfo(CardType cardType, String pan, String expdate, String serviceCode, String hexIccData, String track23) {

    }

    @Override
    public void onFinish() {
        // The callback gets this as a failure to connect to the device.
        callback.onSignResult(false, context.getString(R.string.unable_to_connect_device));
    }

    @Override
    public void onSuccess() {
        // A successful device step triggers the Sn request, and onMessage handles the answer.
        device.getSn();
    }

    @Override
    public void onFailure(String str) {
    }

    @Override
    public void onFlowEnd() {
        // A flow end that comes before any resign or Sn-check connection set the flag is ignored.
        if (!resigning) {
            return;
        }
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备重签流程结束                                   ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        callback.onFinish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onNotify(String msg) {

    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onWarn(String msg) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public String generateMac(String macString) {
        // Iso8583Packer.pack and Iso8583Parser.parse get this object as their MacProvider, so MACs
        // come from the connected reader.
        return device.generateMac(macString);
    }

    @Override
    public void saveBatchNoAndSerial(String batchNo, String serial) {

    }

    @Override
    public void onReadStacktraceFailed() {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onUpdateSystemNoFailed() {

    }

    @Override
    public void onCardDetect() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // A resume is reported as a failed Sn read.
        callback.onSignResult(false, "Sn获取失败");
    }

    @Override
    public void setBatchInfo(String s, String s1) {
    }

    @Override
    public void onErrorDetail(String s, String s1) {

    }

    @Override
    public void onCode(int status, String msg) {

    }

    @Override
    public void onWait() {

    }

    @Override
    public void onCardRead() {

    }

    @Override
    public void onPinEntry() {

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

    private void onResignDevice(DeviceController controller) {
        startResign(controller);
    }

    private void startResign(DeviceController controller) {
        this.device = controller;
        // The flag is set before the connection check, so onFlowEnd reports even when the upload
        // never starts.
        resigning = true;
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备重签流程开始                                   ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        // A controller that is not connected is reported as an error, and nothing is packed or
        // sent.
        if (this.device.isConnect()) {
            runSignInBackground();
        } else {
            callback.onSignError(false,"设备不是连接状态");
        }
    }

    private void runSignInBackground() {
        // Packing and the server call run on the shared executor, off the caller's thread.
        ThreadManager.getInstance().getExecutor().submit(this::buildAndUploadSignData);
    }

    private void buildAndUploadSignData() {
        LogUtils.debug(TAG, "正在生成签名数据");
        try{
            ExtendPayBean payBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            payBean.setTransType(TransType.SIGNATURE);
            // The settlement date is the current date, not a stored one.
            unionPayBean.setDateSettlement(DateTimeUtil.getCurrentDate());
            //帐号
            unionPayBean.setPan(pan);
            //金额
            amount=CardDataUtils.formatAmount(amount);
            // The amount field itself is overwritten with its formatted value, so it keeps the
            // formatted form afterwards.
            unionPayBean.setAmount(amount);
            //交易检索号
            unionPayBean.setRetrievalReferenceNumber(retrievalReferenceNumber);
            //批次号
            unionPayBean.setBatchNo(batchNo);
            //POS流水号
            unionPayBean.setSystemsTraceAuditNumber(systemsTraceAuditNumber);
            //终端号
            unionPayBean.setCardAcceptorTerminalId(terminalId);
            //商户号
            unionPayBean.setCardAcceptorId(acceptorId);

            // The length check comes after the fields are set but before packing. Over 3000
            // characters the upload is dropped with an error; exactly 3000 passes.
            if (switchingData.length() > 3000) {
                callback.onSignError(false,context.getString(R.string.sign_tips_data_too_long));
                return;
            }
            unionPayBean.setSwitchingData(switchingData);
            unionPayBean.setMsgTypeCode("22");

            payBean.setUnionPayBean(unionPayBean);
            // The packed bytes are Base64-encoded to form the text that goes into the upload
            // request.
            String signData = Base64Util.encode(Iso8583Packer.pack(payBean, this));
            LogUtils.debug(TAG, "签名数据长度 = " + signData.length());
            // The request is made on this worker thread, and its returned string is handled right
            // away.
            handleSignResponse(ServerRequests
                    .signServer(context, baseInfo.getBaseUrl(), baseInfo.getUserName(),baseInfo.getLoginKey(), signData));
        }catch (IOException e){
            LogUtils.warn(TAG, Log.getStackTraceString(e));
           callback.onSignError(false,context.getString(R.string.re_elecsign_exception));
        }catch (Exception e){
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            callback.onSignError(false,context.getString(R.string.re_elecsign_exception));
        }
    }


    private void handleSignResponse(String resp) {
        try {
            // The reply must pass three checks in order: it is non-empty, its top-level code is
            // "00", and the decrypted ISO 8583 response code is "00". Only passing all three
            // reports true; success and failure both go through onSignError, told apart by its
            // first argument.
            if (!TextUtils.isEmpty(resp)) {
                LogUtils.debug(TAG, "签名结果 ="  + resp);
                HttpClientBean mHttpBean = new Gson().fromJson(resp, HttpClientBean.class);
                if (!"00".equals(mHttpBean.getCode())) {
                    callback.onSignError(false,context.getString(R.string.re_elecsign_fail) + "，" + mHttpBean.getMsg());
                    return;
                }
                String mobileData = mHttpBean.getMobileData();
                // mobileData is decrypted before parsing. Parsing may verify MACs through this
                // object and throw MacCheckException.
                mobileData = CryptoUtils.decrypt(mobileData);
                UnionPayBean mPayBean = Iso8583Parser.parse(mobileData, this);
                PacketLogger.print(mPayBean, "签名结果报文");
                // A null parse result or any code other than "00" falls through to the
                // decoding-failure message.
                if (mPayBean != null && "00".equals(mPayBean.getResponseCode().toString())) {
                    callback.onSignError(true,context.getString(R.string.re_elecsign_success));
                    return;
                }
                callback.onSignError(false,context.getString(R.string.re_elecsign_decoding_fail));
                return;
            }else {
                callback.onSignError(false,context.getString(R.string.re_elecsign_fail));
                return;
            }

        } catch (MacCheckException  e){
            // Only errorType 0 is logged. Any other type is reported without the stack trace.
            if (e.errorType != 0) {
                callback.onSignError(false,context.getString(R.string.mac_check_exception));
                return;
            }
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            callback.onSignError(false,context.getString(R.string.mac_check_exception));
        }catch(Exception e){
            LogUtils.warn(TAG, Log.getStackTraceString(e));
            callback.onSignError(false,context.getString(R.string.re_elecsign_result_exception));
        }
    }

    private void onSnCheckDevice(DeviceController controller) {
        prepareResign(controller);
    }

    /**
     * Handles the Sn-check path once connected. The controller is stored and resigning is set, so
     * the flow end that follows reaches callback.onFinish.
     */
    private void prepareResign(DeviceController controller) {
        this.device = controller;
        resigning = true;
        // A connected reader is disconnected; a reader that is not connected ends the flow at once
        // through onFlowEnd.
        if (device.isConnect()) {
            this.device.disconnect();
        } else {
            onFlowEnd();
        }
    }
}
