/*
 * Collects card data for a payment from a Bluetooth reader, taken as the MposReader singleton,
 * with this object acting as both its connect listener and its read-card listener. ExtraCheck
 * waits two seconds and then calls startOpenDev, which connects on a worker thread; the reader
 * answers through connectSuccess or connectFailed. ExtraToPay registers this object as the connect
 * listener again and starts waitCard on a worker thread. waitCard begins a read whose outcome
 * arrives later through the callbacks. readCardSuccess copies the card fields by type, and
 * encodingPin passes them to setCardInfo and toElecSign; the failure callbacks report through
 * toPayInterface.toPay with false and "01".
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.util.Utils;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.MposCardInfo;
import com.fennevia.xms.mpos.reader.MposReader;
import com.fennevia.xms.mpos.reader.PublicInterface;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

public class TopayWellPayService extends BaseToPayService implements PublicInterface.ReadCardListener, PublicInterface.ConnectDeviceListener {
    private MposReader reader;//维芯宝 设备读卡对象

    @Override
    protected void ExtraCheck() {
        reader = MposReader.getInstance(context);
        // new Handler() binds to the calling thread's Looper, so ExtraCheck must run on a thread
        // that has one; startOpenDev then runs on that thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startOpenDev();
            }
        }, 2000);
    }

    @Override
    protected void startOpenDev() {
        // Uses the inherited identifier field, set from chooseDevice before the worker thread
        // reads it.
        identifier = chooseDevice.getId();
        new Thread() {
            @Override
            public void run() {
                // Passing this as the connect listener routes the outcome to connectSuccess or
                // connectFailed below.
                reader.connectDeviceWithBluetooth(identifier, TopayWellPayService.this);
            }
        }.start();
    }

    @Override
    protected void ExtraToPay() {
        // The catch covers only getInstance, setConnectDeviceListener and starting the thread; an
        // exception thrown inside run, including in waitCard or readCard, does not reach it.
        try {
            reader = MposReader.getInstance(context);
            // Registered again before reading so deviceDisconnect on this object receives a
            // disconnect during the read.
            reader.setConnectDeviceListener(this);
            new Thread(){
                @Override
                public void run() {
                    waitCard();
                }
            }.start();
        } catch (Exception e) {
            Utils.LogError("PosDevice.ToPay", "读卡指令异常：" + Log.getStackTraceString(e));
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
        }
    }

    @Override
    protected void waitCard() {
        int timeout = 30;//超时时间
        String devType = "交易";//提示文字
        boolean transFlag = false;
        boolean DUKPTFlag = true;
        // The inherited amountYuan keeps the unformatted amount, while the formatted string is
        // sent to the reader.
        amountYuan = amount;
        String amountCents = Utils.formatAmount(amount);
        // Long.valueOf needs amountCents to be a plain integer string, otherwise a
        // NumberFormatException is thrown on the worker thread. The read result comes back through
        // the ReadCardListener callbacks on this object, not as a return value.
        reader.readCard(Long.valueOf(amountCents), timeout, devType, transFlag, DUKPTFlag, this);
    }

    @Override
    public void toPayInPwd(String type, String password) {

    }

    @Override
    public void toCloseDev(Context context, ToPayInterface interfaces) {
        this.context = context;
        toPayInterface = interfaces;
        // disconnectLink runs on a worker thread, while closeDev below is called at once without
        // waiting for it.
        new Thread(){
            @Override
            public void run() {
                reader.disconnectLink();
            }
        }.start();
        interfaces.closeDev();
    }

    @Override
    public void toCloseDev(Context context, ToPayInterface toPayInterface, String identifier) {

    }

    @Override
    public void deviceDisconnect() {
        // Reported without checking ToPayActivity.ty_back, unlike the two cancel callbacks.
        Utils.LogError("PosDevice.ToPay", "设备连接中断");
        toPayInterface.toPay(false, "01", context.getString(R.string.device_disconnect), null, null);
    }

    @Override
    public void connectSuccess() {
        Utils.LogInfo("PosDevice.ToPay", "连接设备成功");
        // check(true, "") is what tells the payment flow that the device connected.
        toPayInterface.check(true, "");
    }

    @Override
    public void connectFailed(String s) {
        // Passes the failure on to the inherited connectFail and drops the reader's message
        // string.
        connectFail();
    }

    /**
     * This and the progress callbacks up to insertICcard take no action; only the failure,
     * timeout, cancel and success callbacks report to toPayInterface.
     */
    @Override
    public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {
    }

    @Override
    public void emvSecondIssuanceFail(MposCardInfo mposCardInfo) {
    }

    @Override
    public void notifyReadCard() {
    }

    @Override
    public void notifyReadCardAndLowPower() {
    }

    @Override
    public void notifyInputPin() {
    }

    @Override
    public void reswipeCard() {
    }

    @Override
    public void insertICcard() {
    }

    @Override
    public void failReadCard() {
        Utils.LogError("PosDevice.ToPay", "读卡失败");
        toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
    }

    @Override
    public void failReadPin() {
        Utils.LogError("PosDevice.ToPay", "读pin失败");
        toPayInterface.toPay(false, "01", "读取密码失败", null, null);
    }

    @Override
    public void operaTimeOut() {
        Utils.LogError("PosDevice.ToPay", "刷卡超时");
        toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
    }

    @Override
    public void cancelReadCard() {
        Utils.LogError("PosDevice.ToPay", "用户取消刷卡");
        // ty_back suppresses the cancel report; the message is still logged.
        if (!ToPayActivity.ty_back){
            toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
        }
    }

    @Override
    public void cancelInputPin() {
        Utils.LogError("PosDevice.ToPay", "用户取消输入密码");
        if (!ToPayActivity.ty_back){
            toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
        }
    }

    @Override
    public void requestInputPin(MposCardInfo mposCardInfo) {
    }

    @Override
    public void readCardSuccess(MposCardInfo mposCardInfo) {
        // getTrack2Data must not return null here, since indexOf is called on the result directly.
        if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.IC_CARD) {
            cardTag = "0500";
            PAN = mposCardInfo.getAccount();
            card_seq_No = mposCardInfo.getIcCardSeqNumber();//IC卡序列
            expired_date = mposCardInfo.getCardExpDate();
            field_data = StringUtil.byte2HexStr(mposCardInfo.getIcTag55Data());
            track2 = mposCardInfo.getTrack2Data();
            // The same trimming as in the other branches: cut at the first "F" and then at "f",
            // then turn "D" or "d" into "=". For example, "1234D5678F" becomes "1234=5678".
            int index = track2.indexOf("F");
            if (index > -1) {
                track2 = track2.substring(0, index);
            }
            index = track2.indexOf("f");
            if (index > -1) {
                track2 = track2.substring(0, index);
            }
            if (track2.indexOf("D") > -1) {
                track2 = track2.replace("D", "=");
            }
            if (track2.indexOf("d") > -1) {
                track2 = track2.replace("d", "=");
            }

        } else if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.MAGNETIC_CARD) {
            cardTag = "0200";
            PAN = mposCardInfo.getAccount();
            track2 = mposCardInfo.getTrack2Data();
            int index = track2.indexOf("F");
            if (index > -1) {
                track2 = track2.substring(0, index);
            }
            index = track2.indexOf("f");
            if (index > -1) {
                track2 = track2.substring(0, index);
            }
            if (track2.indexOf("D") > -1) {
                track2 = track2.replace("D", "=");
            }
            if (track2.indexOf("d") > -1) {
                track2 = track2.replace("d", "=");
            }
        } else if (mposCardInfo.getCardType() == BasicReaderListeners.CardType.RF_CARD) {
            cardTag = "0700";
            PAN = mposCardInfo.getAccount();
            card_seq_No = mposCardInfo.getIcCardSeqNumber();//IC卡序列
            expired_date = mposCardInfo.getCardExpDate();
            field_data = StringUtil.byte2HexStr(mposCardInfo.getIcTag55Data());
            track2 = mposCardInfo.getTrack2Data();
            int index = track2.indexOf("F");
            if (index > -1) {
                track2 = track2.substring(0, index);
            }
            index = track2.indexOf("f");
            if (index > -1) {
                track2 = track2.substring(0, index);
            }
            if (track2.indexOf("D") > -1) {
                track2 = track2.replace("D", "=");
            }
            if (track2.indexOf("d") > -1) {
                track2 = track2.replace("d", "=");
            }
        }
        // Reached for every card type, including one that matched none of the branches above and
        // so set no fields.
        encodingPin(mposCardInfo);
    }

    private void encodingPin(MposCardInfo mposCardInfo) {
        // The encrypted PIN bytes are stored as a hex string in the pin field before logging; the
        // locals below shadow the fields pin and track2.
        pin = StringUtil.byte2HexStr(mposCardInfo.getEncrypPin());
        String typr = "用卡类型:" + mposCardInfo.getCardType() + "\n";
        String pan = "主账号:******\n";
        String exp = "卡有效期:******\n";
        String track2 = "磁道二信息:******\n";
        String seq = "卡片序列号:" + card_seq_No + "\n";
        String lc = "IC卡数据:******\n";
        String pin = "PIN密文:******\n";
        Utils.LogInfo("PosDevice.ToPay", typr + pan + exp + track2 + seq + lc + pin);
        // Both shadowed fields are qualified with TopayWellPayService.this so the real pin and
        // track2 values go to setCardInfo before toElecSign continues the flow.
        setCardInfo(cardTag, TopayWellPayService.this.pin, PAN, expired_date, card_seq_No, field_data, TopayWellPayService.this.track2);
        toElecSign();
    }
}
