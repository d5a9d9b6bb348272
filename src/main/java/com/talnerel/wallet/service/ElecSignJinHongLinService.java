/*
 * Runs a card payment and then uploads its electronic signature through a Bluetooth POS terminal,
 * with each step triggered by a terminal callback. elecSign stores the inputs and asks the
 * terminal for its batch and trace numbers. getGetSucess increments the trace number and writes it
 * back, and onSetSucc then starts a worker thread that builds an ISO 8583 message according to
 * action, sends it to the server and handles the reply. A successful trade sets action to
 * ELEC_SIGN and repeats the read/write cycle before the signature message is sent. The message
 * encoder and decoder get their MAC values from the terminal through generateMacWithPos, which
 * polls the mac field that getMacSucess fills in. Results go to elecSignInterface.elecSign, except
 * a force-quit server code, which shows an offline dialog instead.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.MacCheckException;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as both the terminal listener and the MAC provider for the encoder and decoder, so all
 * fields are shared between the caller's thread, the Bluetooth callback thread and the worker
 * threads started here.
 */
public class ElecSignJinHongLinService  implements InteractWithPos,BlueStateListenerCallback {
    private static final String TAG = "JinHongLin.ElecSignActivity";
    private UnionPayBean elecSignPayBean;
    private ElecSignInterface elecSignInterface;
    private HttpClientBean httpClientBean;
    private Context context;
    private String amount;
    private String buyCount;
    private String customerNo;
    private String recommendCusNo;
    private String bankCustomerNo;
    private final boolean isLog = true;
    private BluetoothCommmanager bluetoothComm = null;
    private ExtendPayBean elecSignExtendPayBean;
    private ExtendPayBean tradeExtendPayBean;
    private MyExtra myExtra;
    private String systemTrackingNumber;
    /**
     * onSetSucc reads this to choose the message to build, so it must hold the right stage before
     * the terminal confirms a trace-number write.
     */
    private String action = "TRADE"; //当TRADE表示进行交易，当为ELEC_SIGN表示进行电子签名
    private boolean isTradeSuccess = false;//交易是否成功,默认是false
    private String batchNo;
    /**
     * getMacSucess writes this on the callback thread and generateMacWithPos polls it. It is
     * cleared before each request so a MAC from an earlier message is not returned for a new one.
     */
    private String mac;
    @Override
    public String generateMacWithPos(final String macXORSource) {
        Utils.isLogInfo(TAG, "generateMacWithPos -> macXORSource:" + macXORSource.toString(),isLog);
        mac = null;
        String macResult = null;
        try {
            // The terminal request runs on its own thread so this thread can keep polling the mac
            // field at the same time.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        bluetoothComm.generateMac(macXORSource);
                    } catch (Exception e) {
                        Utils.isLogError(TAG, "generateMacWithPos.error:"+Log.getStackTraceString(e),isLog);
                        elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
                    }
                }
            }).start();
            // 等待 getMacSucess 回调写入 mac
            for (int i = 0; i <= 50; i++) {
                Thread.sleep(200);
                if (mac != null) {
                    break;
                }
            }
            mac = mac.toUpperCase();
            Utils.isLogInfo(TAG, "generateMacWithPos -> mac:" + mac,isLog);
            return mac;
        } catch (Exception e) {
            Utils.isLogError(TAG, "计算Mac失败:"+Log.getStackTraceString(e),isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        }
        return macResult;
    }

    @Override
    public void getMacSucess(String macdata) {
        mac = macdata;
    }

    /**
     * Entry point for a payment. It stores everything the later callback stages need, because the
     * flow continues asynchronously through getGetSucess and onSetSucc and never returns a result
     * here. Without a Bluetooth connection it fails at once with update_systemno_fail.
     */
    public void elecSign(Context context, UnionPayBean elecSignPayBean, ExtendPayBean tradeExtendPayBean, MyExtra myExtra, String amount, ElecSignInterface elecSignInterface, String buyCount, String customerNo, String recommendCusNo, String bankCustomerNo){

        this.context = context;
        this.elecSignInterface =elecSignInterface;
        this.elecSignPayBean = elecSignPayBean;
        this.tradeExtendPayBean = tradeExtendPayBean;
        this.myExtra = myExtra;
        this.amount = amount;
        this.buyCount = buyCount;
        this.bankCustomerNo = bankCustomerNo;
        this.recommendCusNo = recommendCusNo;
        this.customerNo = customerNo;
        // Registers this object as the listener, so the terminal's callbacks for this flow arrive
        // on this instance.
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        boolean isConnected = bluetoothComm.isBTConnected();
        if (isConnected) {
            readBatchNoSysNo();
            action = "TRADE";
        }else{
            elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
            return;
        }
    }

    /**
     * Used both before the trade and before the signature. The terminal answers through
     * getGetSucess, and a synchronous exception is reported as update_systemno_fail.
     */
    private void readBatchNoSysNo() {
        Utils.isLogInfo(TAG, "readBatchNoSysNo", isLog);
        try {
            bluetoothComm.readBatchNoAndSerailNo();
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
        }
    }

    @Override
    public void getGetSucess(boolean isSucess, String batchData, String searialData) {
        Utils.isLogInfo(TAG, "isSucess:"+isSucess+",batchData:"+batchData+",searialData:"+searialData, isLog);
        if (isSucess == true) {
            systemTrackingNumber = searialData;
            batchNo = batchData;
            updateSysNoToPOS();
        } else {
            Utils.isLogError(TAG, "getGetSucess.error", isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
        }
    }

    private void updateSysNoToPOS(){
        Utils.isLogInfo(TAG, "updateSysNoToPOS", isLog);
        try{
            // Each outgoing message gets the next trace number. For example, a read value of
            // "000123" parses to 123 and is written back as the formatted form of 124. A
            // non-numeric value makes parseInt throw, which the catch reports as
            // update_systemno_fail.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            // The terminal confirms this write through onSetSucc, which continues the flow.
            bluetoothComm.writeBatchNo(batchNo, systemTrackingNumber);
        }catch (Exception e){
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
        }
    }

    @Override
    public void onSetSucc(Boolean isSuccess) {
        // If the new trace number is not stored on the terminal, no message is sent.
        if (isSuccess == false) {
            elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
            Utils.isLogError(TAG, "更新流水号失败", isLog);
            return;
        }
        // Building the message and the network call in buildTradeData or buildElecSignData run on
        // this thread, off the callback thread. The MAC wait in generateMacWithPos also blocks it.
        new Thread() {
            public void run() {
                // The same callback drives both stages, so action alone decides whether a payment
                // or a signature message is built.
                if ("TRADE".equals(action)) {
                    buildTradeData();
                } else if ("ELEC_SIGN".equals(action)) {
                    buildElecSignData();
                }
            }
        }.start();
    }

    /*****交易数据*****/

    protected void buildTradeData() {
        Utils.isLogInfo(TAG, "buildTradeData", isLog);
        // Puts the newly incremented batch and trace numbers into both myExtra and the trade bean,
        // so the encoded message and the server's extra fields agree.
        try {
            Utils.isLogInfo(TAG, "终端号:" + myExtra.getPosCati(), true);
            myExtra.setSystemTrackingNumber(systemTrackingNumber);
            tradeExtendPayBean.getUnionPayBean().setBatchNo(batchNo);
            tradeExtendPayBean.getUnionPayBean().setSystemsTraceAuditNumber(systemTrackingNumber);
            //組包 編碼
            byte[] reqData = PosMessageEncoder.encoding(tradeExtendPayBean, this);

            String reqDataStr = ISO8583Utile.bytesToHexString(reqData);
            Utils.isLogInfo(TAG, "上传报文 ->" + reqDataStr, true);
            // The terminal id, batch number and trace number are joined into one string. For
            // example, "T1" + "000001" + "000124" gives "T1000001000124", which changes with every
            // trade because the trace number is incremented.
            String ranmomId = myExtra.getPosCati() + batchNo + systemTrackingNumber;
            String resJsonStr = ServerInterface.trade(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context),
                    tradeExtendPayBean.getUnionPayBean().getPan(), amount, SaveInfoUtil.getLoginKey(context), reqDataStr,
                    myExtra, buyCount, bankCustomerNo, recommendCusNo, ranmomId, null);
            handleTradeResult(resJsonStr);
        } catch (Exception e) {
            Utils.isLogError(TAG, "E2:" + Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.pay_finish_tip_1));
        }
    }

    /*****交易结果返回*****/

    private void handleTradeResult(String resJsonStr) {
        Utils.isLogInfo(TAG, "handleTradeResult", isLog);
        try {

            // The server replies with JSON. A code of "00" means the server accepted the request,
            // and mobileData then holds the host's ISO 8583 reply as hex.
            httpClientBean = Utils.getGson().fromJson(resJsonStr,HttpClientBean.class);
            String handleResult = httpClientBean.getCode();

            Utils.isLogInfo(TAG, "交易结果，responseCode=" + httpClientBean.getCode() + "," + httpClientBean.getMobileData(), isLog);

            if ("00".equals(handleResult)) {
                byte[] result = Utils.hexString2ByteArray(httpClientBean.getMobileData());
                // Passing this lets the decoder ask the terminal for a MAC to check the reply. A
                // mismatch surfaces as a MacCheckException.
                UnionPayBean unionPayBean = PosMessageDecoder.decoding(result, this);

                Utils.isLogInfo(TAG, "交易结果，responseCode=" + unionPayBean.getResponseCode(), isLog);

                if (unionPayBean != null) {
                    // An approved payment does not report success here. If the terminal is still
                    // connected, the retrieval reference number is copied to the signature bean
                    // and a new read/write cycle starts, which ends in buildElecSignData.
                    if (unionPayBean != null && "00".equals(unionPayBean.getResponseCode().toString())) {
                        boolean isConnected = bluetoothComm.isBTConnected();
                        if(isConnected){
                            action = "ELEC_SIGN" ;
                            elecSignPayBean.setRetrievalReferenceNumber(unionPayBean.getRetrievalReferenceNumber());
                            readBatchNoSysNo();
                        }else{
                            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
                            return ;
                        }
                    } else if (unionPayBean != null && "77".equals(unionPayBean.getResponseCode().toString())) {
                        elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_resignin));
                    } else if (unionPayBean != null && "51".equals(unionPayBean.getResponseCode().toString())) {
                        elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_no_money));
                    } else if (unionPayBean != null && "55".equals(unionPayBean.getResponseCode().toString())) {
                        elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_error_pwd));
                    } else if (unionPayBean != null && "75".equals(unionPayBean.getResponseCode().toString())) {
                        elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail_error_pwd_too_much));
                    } else if (unionPayBean != null && "96".equals(unionPayBean.getResponseCode().toString())) {
                        // For code 96, the host's text in field 56 is shown if it is present.
                        // Otherwise the generic failure message is used.
                        String noUse56 = unionPayBean.getNoUse56();
                        Log.i("", "交易结果，noUse56=" + noUse56);
                        if (noUse56 != null && !("".equals(noUse56))) {
                            elecSignInterface.elecSign(false, noUse56);
                        } else {
                            elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail));
                        }
                    } else {
                        elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail));
                    }
                }
            } else {
                // For a non-"00" server code, force-quit codes show the offline dialog and make no
                // elecSign call. Other codes show the server's msg, or to_pay_fail when msg is
                // empty.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(context, handleResult);
                } else {
                    String handleResult_msg = httpClientBean.getMsg();
                    if (handleResult_msg != null && !("".equals(handleResult_msg))) {
                        elecSignInterface.elecSign(false, handleResult_msg);
                    } else {
                        elecSignInterface.elecSign(false, context.getString(R.string.to_pay_fail));
                    }
                }
            }
        } catch (MacCheckException e) {
            // errorType 0: MAC校验不通过
            if (e.errorType == 0) {
                Utils.isLogInfo(TAG, "MAC校验不通过", isLog);
                elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
            } else {
                Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
                elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
            }
        }  catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
        }
    }

    /*****电子签名数据*****/

    private void buildElecSignData() {
        Utils.isLogInfo(TAG, "buildElecSignData", isLog);
        try {
            elecSignExtendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            elecSignExtendPayBean.setTransType(TransType.SIGNATURE);

            unionPayBean.setPan(elecSignPayBean.getPan());
            unionPayBean.setAmount(elecSignPayBean.getAmount());

            unionPayBean.setRetrievalReferenceNumber(elecSignPayBean.getRetrievalReferenceNumber());
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);

            unionPayBean.setCardAcceptorTerminalId(elecSignPayBean.getCardAcceptorTerminalId());
            unionPayBean.setCardAcceptorId(elecSignPayBean.getCardAcceptorId());
            String sign =  elecSignPayBean.getSwitchingData();
            // Signature data longer than 3000 characters is rejected before anything is sent. A
            // null value throws here and is reported as elec_sign_fail by the catch below.
            if(sign.length()<=3000){
                unionPayBean.setSwitchingData(sign);
            }else{
                elecSignInterface.elecSign(false, context.getString(R.string.sign_tips_data_too_long));
                return ;
            }


            unionPayBean.setMsgTypeCode("22");

            elecSignExtendPayBean.setUnionPayBean(unionPayBean);

            byte[] reqData = PosMessageEncoder.encoding(elecSignExtendPayBean, this);
            String reqDataStr = ISO8583Utile.bytesToHexString(reqData);
            Utils.isLogInfo(TAG, "reqDataStr = " + reqDataStr, isLog);

            String signResult = ServerInterface.elecSign(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context),
                    SaveInfoUtil.getLoginKey(context), reqDataStr);
            // The server response is handled on this same worker thread.
            handleElecSignResult(signResult);
        }catch (IOException e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        }catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        }
    }

    /*****电子签名结果返回*****/

    private void handleElecSignResult(String result) {
        // This is the only path that reports success. It needs a server code of "00" and a decoded
        // host response code of "00", and anything else ends in elec_sign_fail or the force-quit
        // dialog.
        Utils.isLogInfo(TAG, "handleElecSignResult -> result=" + result, isLog);
        try {

            httpClientBean = Utils.getGson().fromJson(result,HttpClientBean.class);
            String handleResult = httpClientBean.getCode();
            if ("00".equals(handleResult)) {
                byte[] signRes = Utils.hexString2ByteArray(httpClientBean.getMobileData());
                UnionPayBean unionPayBean = PosMessageDecoder.decoding(signRes, this);
                if (unionPayBean != null && "00".equals(unionPayBean.getResponseCode().toString())) {
                    elecSignInterface.elecSign(true, context.getString(R.string.elec_sign_succ));
                } else {
                    elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
                }
            } else {
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(context, handleResult);
                } else {
                    elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
                }
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
        }
    }

    /**
     * Replaces the stored context and callback so later disconnect events reach this caller. When
     * the manager is present, closeDev is not called here; it comes from onBluetoothDisconnected
     * once the terminal drops. Exceptions are only logged, so the caller gets no callback in that
     * case.
     */
    public void toCloseDev(Context context, ElecSignInterface elecSignInterface, String posNmae) {
        this.context = context;
        this.elecSignInterface = elecSignInterface;
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        try {
            Utils.isLogInfo(TAG, "toCloseDev()", isLog);
            if (bluetoothComm != null)
            {
                bluetoothComm.disconnect();
            }else{
                elecSignInterface.closeDev();
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
            Utils.isLogError(TAG, "toCloseDev.error:"+Log.getStackTraceString(e), isLog);
        }
    }

    /**
     * The card-reading, PIN, scanning and key-loading callbacks from BlueStateListenerCallback are
     * not used in this flow and are left empty.
     */
    @Override
    public void swipCardSucess(String trackData) {

    }

    @Override
    public void swipPinSucess(String trackData) {

    }

    @Override
    public void onBluetoothConected() {
        Utils.isLogInfo(TAG, "连接成功", isLog);
    }

    @Override
    public void onBluetoothDisconnected() {
        // Tells the caller first and then releases the manager's resources. elecSignInterface must
        // already have been set by elecSign or toCloseDev, or this call fails.
        Utils.isLogInfo(TAG, "onBluetoothDisconnected()", isLog);
        elecSignInterface.closeDev();
        bluetoothComm.closeResource();
    }

    @Override
    public void onBluetoothConectedFail() {
        Utils.isLogInfo(TAG, "连接失败", isLog);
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

    /**
     * A terminal error at any stage is reported as a failure using the terminal's own message
     * text.
     */
    @Override
    public void onError(int nReuslt, String MsgData) {
        Utils.isLogError(TAG, "GetSnJinHongLinService -> 错误:" + nReuslt + ":" + MsgData, isLog);
        elecSignInterface.elecSign(false, MsgData);
    }

    /**
     * Scanning and device discovery are not handled here, because elecSign requires an existing
     * connection.
     */
    @Override
    public void onScanTimeout() {

    }

    @Override
    public void onReadCardData(Map cardData) {

    }

    @Override
    public void onDeviceInfo(Map<String, String> deviceInfo) {

    }

    @Override
    public void onWaitingForCardSwipe() {

    }

    @Override
    public void onDetectIC() {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> arrayList) {

    }

    /**
     * Key-loading results are ignored because this flow never loads keys.
     */
    @Override
    public void onLoadMasterKeySucc(Boolean isSuccess) {

    }

    @Override
    public void onLoadWorkKeySucc(Boolean isSuccess) {

    }
}
