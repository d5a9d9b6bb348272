/*
 * Drives a card trade that is followed by an electronic signature on a POS device, and leaves
 * device I/O to subclasses. elecSign stores the trade inputs in public fields and runs the
 * subclass hook ExtraElecSign. It then checks the device connection: when connected it calls
 * readBatchNoSysNo, and otherwise it reports a failure through ElecSignInterface. buildTradeData
 * later reads the stored fields together with batchNo and systemTrackingNumber, sends the encoded
 * trade to the server and hands the reply to TradeAndElecSignHandler. toCloseDev rebinds the
 * callback and delegates closing to ExtraClose.
 */
package com.talnerel.wallet.service;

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

public abstract class BaseElecSignService implements InteractWithPos {
    public Context context;

    public UnionPayBean elecSignPayBean;
    public ExtendPayBean elecSignExtendPayBean;
    public ExtendPayBean tradeExtendPayBean;
    public HttpClientBean httpClientBean;
    public ElecSignInterface elecSignInterface;
    public MyExtra myExtra;

    public String amount;

    public String buyCount;

    public String customerNo;

    public String recommendCusNo;

    public String bankCustomerNo;

    public String vouchersNos;

    /**
     * buildTradeData parses this as a decimal number, and this class never assigns it, so it must
     * be set before that call.
     */
    public String systemTrackingNumber;

    /**
     * This class also never assigns the batch number; it goes into the trade message and into the
     * request id.
     */
    public String batchNo;

    public String mac;

    public String deviceId;
    public final String TAG = "PosDevice.ElecSign";
    /**
     * elecSign resets this to "TRADE" on a connected device, after readBatchNoSysNo returns; this
     * class only ever writes it.
     */
    protected String action = "TRADE";

    public void elecSign(Context context, UnionPayBean payBean, ExtendPayBean tradeExtendPayBean,
                         MyExtra myExtra, String amount, ElecSignInterface elecSignInterface,
                         String buyCount, String customerNo, String recommendCusNo,
                         String bankCustomerNo, String vouchersNos) {
        this.context = context;
        this.elecSignInterface = elecSignInterface;
        elecSignPayBean = payBean;
        this.tradeExtendPayBean = tradeExtendPayBean;
        this.myExtra = myExtra;
        this.amount = amount;
        this.buyCount = buyCount;
        this.bankCustomerNo = bankCustomerNo;
        this.recommendCusNo = recommendCusNo;
        this.customerNo = customerNo;
        this.vouchersNos = vouchersNos;
        // The subclass setup runs before the connection check, so it sees every field assigned
        // above.
        ExtraElecSign();
        isConnect(new isConnectListener() {
            @Override
            public void isConnect() {
                readBatchNoSysNo();
                action = "TRADE";
            }

            @Override
            public void noConnect() {
                // With no device connection the trade never starts, and the caller gets a failure
                // carrying the update-system-number error text.
                elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));

            }
        });
    }

    public void isConnect(isConnectListener listener) {
        // Exactly one of the two listener methods runs on each call, synchronously.
        if (isDeviceConnect()) {
            listener.isConnect();
            return;
        }
        listener.noConnect();
    }

    /**
     * 构建交易报文数据
     */
    public void buildTradeData() {
        Utils.isLogInfo(TAG, "交易...", false);
        try {
            // The trade uses the number one below the stored tracking number: "000125" becomes
            // 124, which Utils.formatSystemTrackingNo then formats. A null or non-numeric value
            // throws NumberFormatException, and the catch below reports it as a failure.
            String systemTrackingNumber_trade = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) - 1);
            // The same reduced tracking number goes into both myExtra and the ISO 8583 bean, so
            // the encoded message and the server request agree.
            myExtra.setSystemTrackingNumber(systemTrackingNumber_trade);

            tradeExtendPayBean.getUnionPayBean().setBatchNo(batchNo);
            tradeExtendPayBean.getUnionPayBean()
                    .setSystemsTraceAuditNumber(systemTrackingNumber_trade);

            // 构建请求数据
            String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder
                    .encoding(tradeExtendPayBean, this));
            Utils.isLogInfo(TAG, "上传报文 ->" + reqDataStr, false);
            // Joins terminal id, batch number and trade tracking number, e.g. "T1" + "000001" +
            // "000124" gives "T1000001000124".
            String ranmomId = myExtra.getPosCati() + batchNo
                    + systemTrackingNumber_trade;
            String resJsonStr = ServerInterface.trade(context,
                    Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context),
                    tradeExtendPayBean.getUnionPayBean().getPan(),// 卡号
                    amount, SaveInfoUtil.getLoginKey(context), reqDataStr,
                    myExtra, buyCount, bankCustomerNo, recommendCusNo,
                    ranmomId, vouchersNos);

            // The handler gets the original, unreduced systemTrackingNumber, unlike the message
            // sent above.
            new TradeAndElecSignHandler(context, resJsonStr, elecSignInterface,
                    elecSignPayBean, elecSignExtendPayBean, this, batchNo, systemTrackingNumber, vouchersNos)
                    .handler();
        } catch (Exception e) {
            Utils.isLogError(TAG, "E2:" + Log.getStackTraceString(e), false);
            // Any failure in encoding, in the server call or in the handler ends in this one
            // failure callback.
            elecSignInterface.elecSign(false, context.getString(R.string.pay_finish_tip_1));
        }

    }

    /**
     * Replaces the stored context and callback before ExtraClose runs, so close results go to this
     * caller.
     */
    public void toCloseDev(final Context context, final ElecSignInterface elecSignInterface
            , final String deviceId) {
        this.context = context;
        this.elecSignInterface = elecSignInterface;
        this.deviceId = deviceId;
        ExtraClose();
    }

    public abstract boolean isDeviceConnect();

    public abstract void ExtraElecSign();

    public abstract void readBatchNoSysNo();

    public abstract void ExtraClose();

    public abstract void updateSysNoToPOS();

    public abstract void resetListener(Context context, ElecSignInterface elecSignInterface);


    public interface isConnectListener {
        void isConnect();

        void noConnect();
    }
}
