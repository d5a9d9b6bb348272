/*
 * Runs a card trade through a Bluetooth reader reached via SDJHandler. elecSign stores the trade
 * data and checks that the reader is connected. It then reads the 12-character batch and trace
 * number and writes the trace number plus one back to the reader. Next, on a new thread, it
 * encodes the ISO 8583 message, uploads it with ServerInterface.trade and hands the reply to
 * TradeAndElecSignHandler. A failure at any step is reported through
 * ElecSignInterface.elecSign(false, message) and stops the chain there. The service registers
 * itself as an SDJHandler listener, so a disconnect closes the channel, and it is also the
 * InteractWithPos object given to PosMessageEncoder.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.szzcs.activity.SDJHandler;
import com.szzcs.activity.SDJListener;
import com.szzcs.activity.Swipe_Type;

import java.util.List;

/**
 * 文件描述：电子签名服务
 * 功能说明：更新批次流水号，打包POS报文并上传平台
 */
public class ElecSignZhongCiService implements SDJListener, InteractWithPos {

    /**
     * Passed as the enable flag to every Utils logging call in this class; since it is final and
     * true, all of those calls log.
     */
    private final boolean isLog = true;
    private static final String TAG = "ZhongCi.ElecSignActivity";

    private SDJHandler sdjh;

    /**
     * tradeExtendPayBean is the trade that is encoded and uploaded; its UnionPayBean gets the
     * batch and trace numbers just before encoding. elecSignExtendPayBean is only forwarded to
     * TradeAndElecSignHandler.
     */
    private ExtendPayBean tradeExtendPayBean, elecSignExtendPayBean;
    private UnionPayBean elecSignPayBean;
    private MyExtra myExtra;
    private String amount;
    private String buyCount, customerNo, recommendCusNo, bankCustomerNo;
    private String mac;
    private Context context;
    private HttpClientBean httpClientBean;
    /**
     * Filled by readBatchNoSysNo. After updateSysNoToPOS, systemTrackingNumber holds the
     * incremented value that was written to the reader, not the value used for the trade.
     */
    private String batchNo, systemTrackingNumber;
    private String vouchersNos;

    private String action = "TRADE";// CANCEL

    private ElecSignInterface elecSignInterface;

    public ElecSignZhongCiService() {

    }

    @Override
    public String generateMacWithPos(String source) {
        // Asks the reader for a MAC over source and upper-cases it. On any exception the failure
        // is reported to elecSignInterface and null is returned instead of an exception. The
        // result is also kept in the mac field.
        try {
            mac = sdjh.generateMac(source);
            if (mac != null)
                mac = mac.toUpperCase();

            Utils.isLogInfo(TAG, "mac = " + mac, isLog);

        } catch (Exception e) {
            Utils.isLogError(TAG, "计算Mac失败:" + Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
            mac = null;
        }
        return mac;
    }

    /**
     * 重新设置监听
     *
     * @param paramContext
     * @param paramElecSignInterface
     */
    public void resetListener(Context paramContext,
                              ElecSignInterface paramElecSignInterface) {
        // Swaps in a new callback and registers with the SDJHandler for the given context. The
        // stored context and trade fields stay as they were.
        this.elecSignInterface = paramElecSignInterface;
        this.sdjh = SDJHandler.getInstance(paramContext);
        this.sdjh.addSDJListener(this);
    }

    /**
     * 启动电子签名
     *
     * @param tradeExtendPayBean
     */
    public void elecSign(Context context, UnionPayBean payBean,
                         ExtendPayBean tradeExtendPayBean, MyExtra myExtra, final String amount,
                         ElecSignInterface elecSignInterface, String buyCount, String customerNo,
                         String recommendCusNo, String bankCustomerNo, String vouchersNos) {

        this.context = context;
        this.elecSignInterface = elecSignInterface;
        this.elecSignPayBean = payBean;
        this.tradeExtendPayBean = tradeExtendPayBean;
        this.myExtra = myExtra;
        this.amount = amount;
        this.buyCount = buyCount;

        this.bankCustomerNo = bankCustomerNo;
        this.recommendCusNo = recommendCusNo;
        this.customerNo = customerNo;
        this.vouchersNos = vouchersNos;

        // Registering as listener lets disConnected report closeDev and destroy the handler if the
        // reader drops.
        this.sdjh = SDJHandler.getInstance(context);
        this.sdjh.addSDJListener(this);

        // Without a connection nothing is read or sent, and the caller gets the serial-update
        // failure message at once.
        boolean isConnect = this.sdjh.isConnect();
        if (isConnect) {// 已连接
            // 读批次流水号
            readBatchNoSysNo();
            action = "TRADE";
        } else {
            elecSignInterface.elecSign(false, this.context.getString(R.string.update_systemno_fail));
        }
    }

    /**
     * 1、读取批次号流水号
     */
    private void readBatchNoSysNo() {

        Utils.isLogInfo(TAG, "readBatchNoSysNo", isLog);

        try {

            // Expected to be 12 characters: 6 for the batch, then 6 for the trace number. For
            // example, 000001000123 gives batch 000001 and trace 000123. A shorter non-empty value
            // makes substring throw, and the catch reports the same failure message.
            String BatchAndSerailNo = sdjh.readBatchNoAndSerailNo();// 返回12位的批次+流水号

            if (!"".equals(BatchAndSerailNo)) {// 读取成功
                batchNo = BatchAndSerailNo.substring(0, 6);// 批次
                systemTrackingNumber = BatchAndSerailNo.substring(6, 12);// 系统流水号

                Utils.isLogInfo(TAG, "批次号：" + batchNo + ",流水号："
                        + systemTrackingNumber, isLog);

                // 更新POS上的流水号
                updateSysNoToPOS();

            } else {// 读取失败
                Utils.isLogError(TAG, "读取批次号失败", isLog);
                elecSignInterface.elecSign(false, this.context
                        .getString(R.string.update_systemno_fail));
            }

        } catch (Exception e) {
            Utils.isLogError(TAG, Log.getStackTraceString(e),
                    isLog);
            elecSignInterface.elecSign(false,
                    context.getString(R.string.update_systemno_fail));
        }
    }

    /**
     * 1.1、更新系统流水号
     */
    private void updateSysNoToPOS() {

        try {
            Utils.isLogInfo(TAG, "更新批次流水号...", isLog);

            // Worked case: trace 000123 parses to 123 and becomes 124, and the batch followed by
            // the formatted 124 is written to the reader. A non-numeric trace throws
            // NumberFormatException, which is reported as a failure.
            int sysNoInt = Integer.parseInt(systemTrackingNumber);
            sysNoInt = sysNoInt + 1;
            systemTrackingNumber = Utils.formatSystemTrackingNo(sysNoInt);

            // 将新的流水号写到POS
            boolean isSuccess = sdjh.writeBatchNo(batchNo	+ systemTrackingNumber);

            if (isSuccess) {
                Utils.isLogInfo(TAG, "更新批次流水号成功", isLog);

                // Encoding and the network upload run on a new thread, so elecSign returns before
                // any result. The callbacks raised inside buildTradeData come from that thread.
                new Thread() {
                    public void run() {
                        buildTradeData();
                    }
                }.start();

            } else {
                Utils.isLogError(TAG, "更新批次流水号失败", isLog);
                elecSignInterface.elecSign(false, this.context.getString(R.string.update_systemno_fail));
            }

        } catch (Exception e) {
            Utils.isLogError(TAG, "updateSysNoToPOS.error:"+Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, this.context.getString(R.string.update_systemno_fail));
        }
    }

    /**
     * 2 打包POS报文
     */
    protected void buildTradeData() {

        Utils.isLogInfo(TAG, "buildTradeData", isLog);

        try {
            // 交易使用更新前的流水号
            int sysNoInt = Integer.parseInt(systemTrackingNumber);
            sysNoInt = sysNoInt - 1;
            String systemTrackingNumber_trade = Utils
                    .formatSystemTrackingNo(sysNoInt);
            // The same trace number goes into myExtra and the trade bean, and is combined with the
            // batch to form randomId. The upload and the result handler therefore all refer to one
            // trade.
            this.myExtra.setSystemTrackingNumber(systemTrackingNumber_trade);
            tradeExtendPayBean.getUnionPayBean().setBatchNo(batchNo);
            tradeExtendPayBean.getUnionPayBean().setSystemsTraceAuditNumber(
                    systemTrackingNumber_trade);

            // Passing this service gives the encoder access to generateMacWithPos. The encoded
            // bytes are sent to the server as a hex string.
            byte[] data = PosMessageEncoder.encoding(tradeExtendPayBean, this);
            String reqDataStr = ISO8583Utile.bytesToHexString(data);
            Utils.isLogInfo(TAG, "上传报文 ->" + reqDataStr, isLog);

            // POS报文上传平台
            String randomId = myExtra.getPosCati() + batchNo
                    + systemTrackingNumber_trade;// PosCati+批次号+POS流水号
            // A blocking network call on the worker thread. The reply string is handed whole to
            // TradeAndElecSignHandler together with the batch and the trace number actually used.
            String resJsonStr = ServerInterface.trade(this.context,
                    Utils.getBaseUrl(context), SaveInfoUtil
                            .getUserId(context), tradeExtendPayBean
                            .getUnionPayBean().getPan(), this.amount,
                    SaveInfoUtil.getLoginKey(context), reqDataStr,
                    this.myExtra, buyCount, bankCustomerNo, recommendCusNo,
                    randomId, vouchersNos);

            // 3 处理服务器返回结果
            new TradeAndElecSignHandler(context, resJsonStr,
                    elecSignInterface, elecSignPayBean, elecSignExtendPayBean,
                    this, batchNo, systemTrackingNumber_trade, vouchersNos)
                    .handler();

        } catch (Exception e) {
            // Any exception from parsing, encoding, uploading or handling ends here with the
            // pay_finish_tip_1 message, not the serial-update one.
            Utils.isLogError(TAG, "E2:" + Log.getStackTraceString(e),
                    isLog);
            elecSignInterface.elecSign(false,
                    context.getString(R.string.pay_finish_tip_1));
        }
    }

    /**
     * 关闭通道
     */
    public void toCloseDev(Context context, ElecSignInterface elecSignInterface, String deviceId) {
        // Replaces context and callback before closing. When the reader is connected it is asked
        // to disconnect, and closeDev then comes through disConnected. When it is not connected,
        // closeDev is called immediately.
        this.context = context;
        this.elecSignInterface = elecSignInterface;
        this.sdjh = SDJHandler.getInstance(context);
        this.sdjh.addSDJListener(this);
        try {
            Utils.isLogInfo(TAG, "toCloseDev()", isLog);
            if (sdjh != null && sdjh.isConnect()) {
                Utils.isLogInfo(TAG, "toCloseDev()_1", isLog);
                sdjh.disconnect();
            } else {
                this.elecSignInterface.closeDev();
                Utils.isLogInfo(TAG, "toCloseDev()_2", isLog);
            }
        } catch (Exception e) {
            Utils.isLogError(TAG, "toCloseDev.error:"+Log.getStackTraceString(e), isLog);
            elecSignInterface.elecSign(false, this.context.getString(R.string.elec_sign_fail));
        }
    }

    @Override
    public void connectFailed() {
        // Connection callbacks only log. The signing chain checks isConnect itself instead of
        // waiting on these.
        Utils.isLogInfo(TAG, "连接失败", isLog);
    }

    @Override
    public void connectSucceed() {
        Utils.isLogInfo(TAG, "连接成功", isLog);
    }

    @Override
    public void disConnected() {
        Utils.isLogInfo(TAG, "onBluetoothDisconnected()", isLog);
        // Tells the caller the channel is closed, then destroys the shared handler.
        elecSignInterface.closeDev();
        sdjh.onDestroy();
    }

    /**
     * The remaining SDJListener callbacks do nothing in this service.
     */
    @Override
    public void onReturnSN(String s) {
    }

    @Override
    public void onReturnCardData(Swipe_Type arg0, String arg1, String arg2,
                                 String arg3, String arg4, String arg5) {
    }

    @Override
    public void updateResult(String s, String s1) {
    }

    @Override
    public void updateProgress(int i) {
    }

    @Override
    public void startupdate() {
    }

    @Override
    public void onReturnDicoveryDevice(List<BluetoothDevice> list) {
    }

    @Override
    public void readCardTimeOut() {
    }
}
