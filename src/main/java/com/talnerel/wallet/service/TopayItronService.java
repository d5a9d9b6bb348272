/*
 * Drives a Bluetooth card reader through the SDK's BLECommandController to collect card data for a
 * payment and pass it into the shared flow of BaseToPayService. ExtraCheck builds a listener and
 * controller, then opens the chosen device on a worker thread and reports the result through
 * connectSuccess or connectFail. ExtraToPay runs waitCard on another worker thread. waitCard
 * issues one swipe command, whose CommandReturn comes back directly, and copies the card fields
 * into the inherited ones by card type. Once an encrypted PIN is present, it hands them to
 * setCardInfo and toElecSign. Failures go to toPayInterface.toPay with false and "01".
 */
package com.talnerel.wallet.service;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.itron.protol.android.Customer;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

public class TopayItronService extends BaseToPayService {
    /**
     * Reassigned each time OApplication.ItronInit is called (ExtraCheck, waitCard, toCloseDev), so
     * MyListener.onError releases whichever instance the field holds at that moment.
     */
    private BLECommandController controller;
    private String identifier;
    private MyListener listener;
    private String name;

    @Override
    protected void ExtraCheck() {
        listener = new MyListener();//支付服务类中的一个内部类
        // startOpenDev uses this controller, so it must be assigned before startOpenDev is called.
        controller = OApplication.ItronInit(context, listener);
        startOpenDev();
    }

    @Override
    protected void startOpenDev() {
        // identifier and name are read from chooseDevice on the calling thread; openDevice reads
        // chooseDevice.getId() again inside the worker thread.
        identifier = chooseDevice.getId();
        name = chooseDevice.getName();
        new Thread() {
            @Override
            public void run() {
                controller.setConectStyle(true);
                // openDevice returns a result code directly, so the call runs off the calling
                // thread; 0 leads to connectSuccess and any other value leads to connectFail.
                int resultCode = controller.openDevice(chooseDevice.getId());
                if (resultCode == 0) {
                    connectSuccess();
                } else {
                    connectFail();
                }
            }
        }.start();
    }

    @Override
    protected void ExtraToPay() {
        // statEmvSwiper inside waitCard only returns once it has a CommandReturn, so waitCard gets
        // its own thread.
        new Thread() {
            @Override
            public void run() {
                waitCard();
            }
        }.start();
    }

    @Override
    protected void waitCard() {
        // A fresh listener and controller replace the ones from ExtraCheck, so from here on the
        // controller field, and what onError releases, refers to this new instance.
        listener = new MyListener();
        controller = OApplication.ItronInit(context, listener);
        // The transaction info combines the current date and time from Util with the fixed
        // currency and type codes set below.
        TransactionInfo transactionInfo = new TransactionInfo();
        //dateTime
        TransactionDateTime dateTime = new TransactionDateTime();
        dateTime.setDateTime(Util.getCurrentDate());
        //time
        TransationTime time = new TransationTime();
        time.setTime(Util.getCurrentTime());
        //CurrencyCode
        TransationCurrencyCode currencyCode = new TransationCurrencyCode();
        currencyCode.setCode("0156");
        //type
        TransationType type = new TransationType();
        type.setType("00");
        transactionInfo.setDateTime(dateTime);
        transactionInfo.setCurrencyCode(currencyCode);
        transactionInfo.setTime(time);
        transactionInfo.setType(type);
        String str0 = "10011000";
        String str1 = "11111011";
        String str2 = "00001100";
        String str3 = "01000000";
        // Each eight-digit binary string becomes one byte of the four-byte flag array passed to
        // statEmvSwiper, in order str0 to str3; changing a digit changes the matching bit of that
        // byte.
        int flag0 = Util.binaryStr2Byte(str0);
        int flag1 = Util.binaryStr2Byte(str1);
        int flag2 = Util.binaryStr2Byte(str2);
        int flag3 = Util.binaryStr2Byte(str3);
        // The inherited amountYuan keeps the unformatted amount, while the string from
        // Utils.formatAmount is what goes to the reader.
        amountYuan = amount;
        String amountCents = Utils.formatAmount(amount);
        // The result is checked only through Return_Result and, on success, the card fields; there
        // is no callback path for the read in this class.
        CommandReturn cmdret = controller.statEmvSwiper(0x21, 1, 1,
                1, new byte[]{(byte) flag0, (byte) flag1, (byte) flag2, (byte) flag3}, null,
                amountCents, null, 30, transactionInfo, Customer.SHENG_DI_JIA);
        // A null return is logged and reported to toPayInterface as a failed read.
        if (cmdret == null) {
            Utils.isLogError("PosDevice.ToPay", "读卡返回信息为空", false);
            // ty_back suppresses the failure report, so nothing reaches toPayInterface when that
            // static flag is set.
            if (!ToPayActivity.ty_back) {
                toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
            }
        } else {
            Utils.isLogInfo("PosDevice.ToPay", "刷卡指令返回码：" + cmdret.Return_Result, false);
            // 0 is the only value that continues to handleCardInfo. 0x01 is logged as a timeout
            // and reported with the timeout text plus a disconnect hint, and 0x0e as a user
            // cancel.
            if (cmdret.Return_Result == 0) {
                handleCardInfo(cmdret);
            } else if (cmdret.Return_Result == 0x01 && !ToPayActivity.ty_back) {
                Utils.isLogError("PosDevice.ToPay", "用户操作超时", false);
                toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out) + "或设备连接中断", null, null);
            } else if (cmdret.Return_Result == 0x0e) {
                Utils.isLogError("PosDevice.ToPay", "用户取消", false);
                toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
            } else {
                if (!ToPayActivity.ty_back) {
                    Utils.isLogError("PosDevice.ToPay", "未知读卡类型", false);
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
                }
            }
        }
    }

    /**
     * Chooses cardTag from CardType and copies each non-null field, converting byte arrays to hex
     * through Util.BinToHex. A null source field leaves the inherited field with whatever value it
     * held before.
     */
    private void handleCardInfo(CommandReturn cmdret) {
        // CardType 1 and 3 fill the same five fields and differ only in cardTag.
        if (cmdret.CardType == 1) {
            cardTag = "0500";
            if (cmdret.Return_ENCCardNo != null) {
                PAN = new String(cmdret.Return_ENCCardNo);
            }
            if (cmdret.CardSerial != null) {
                card_seq_No = Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length);
            }
            if (cmdret.cardexpiryDate != null) {
                expired_date = Util.BytesToString(cmdret.cardexpiryDate);
            }
            if (cmdret.Return_PSAMTrack != null) {
                track2 = handlerTrack2(Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
            }
            if (cmdret.emvDataInfo != null) {
                field_data = Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length);
            }
        } else if (cmdret.CardType == 0) {
            cardTag = "0200";
            if (cmdret.Return_ENCCardNo != null) {
                PAN = new String(cmdret.Return_ENCCardNo);
            }
            if (cmdret.Return_PSAMTrack != null) {
                track2 = handlerTrack2(Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
            }
        } else if (cmdret.CardType == 3) {
            cardTag = "0700";
            if (cmdret.Return_ENCCardNo != null) {
                PAN = new String(cmdret.Return_ENCCardNo);
            }
            if (cmdret.CardSerial != null) {
                card_seq_No = Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length);
            }
            if (cmdret.cardexpiryDate != null) {
                expired_date = Util.BytesToString(cmdret.cardexpiryDate);
            }
            if (cmdret.Return_PSAMTrack != null) {
                track2 = handlerTrack2(Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length));
            }
            if (cmdret.emvDataInfo != null) {
                field_data = Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length);
            }
        } else {
            toPayInterface.toPay(false, "01", "未知卡类型", null, null);
            return;
        }
        encodingPin(cmdret);
    }

    /**
     * Cuts at the first "F" and then at the first "f", then replaces every "D" or "d" with "=".
     * For example, "1234D5678F00" becomes "1234D5678" and then "1234=5678".
     */
    private String handlerTrack2(String track2) {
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
        return track2;
    }

    /**
     * Continues only when Return_PSAMPIN is non-null, storing it as hex in the pin field and
     * logging a summary that masks every card value except the result, card type and sequence
     * number.
     */
    private void encodingPin(CommandReturn cmdret) {
        if (cmdret.Return_PSAMPIN != null) {
            pin = Util.BinToHex(cmdret.Return_PSAMPIN, 0, cmdret.Return_PSAMPIN.length);
            Utils.isLogDebug("PosDevice.ToPay", "*********************************读卡信息*****************************************", false);
            // These locals shadow the fields pin and track2, which is why setCardInfo below
            // qualifies both with TopayItronService.this.
            String result = "通讯结果:" + cmdret.Return_Result + "\n";
            String typr = "用卡类型:" + cmdret.CardType + "\n";
            String pan = "主账号:******\n";
            String exp = "卡有效期:******\n";
            String track2 = "磁道二信息:******\n";
            String seq = "卡片序列号:" + card_seq_No + "\n";
            String lc = "IC卡数据:******\n";
            String pin = "PIN密文:******\n";
            Utils.isLogDebug("PosDevice.ToPay", result + typr + pan + exp + track2 + seq + lc + pin, false);
            Utils.isLogDebug("PosDevice.ToPay", "**********************************读卡信息*****************************************", false);
            // setCardInfo must run before toElecSign, which continues the inherited payment flow
            // with these values.
            setCardInfo(cardTag, TopayItronService.this.pin, PAN, expired_date, card_seq_No,
                    field_data, TopayItronService.this.track2);
            toElecSign();
        } else {
            toPayInterface.toPay(false, "01", "获取密码失败", null, null);
        }

    }

    @Override
    public void toPayInPwd(String type, String password) {

    }

    /**
     * Only onError does any work; every other callback is an empty handler required by
     * CommunicationListener.
     */
    class MyListener implements CommunicationListener {
        @Override
        public void onShowMessage(String message) {
        }

        @Override
        public void onError(int code, String message) {
            // code 为错误码，message 为对应的错误信息
            if (code == -200) {
                // Error code -200 is the only code handled: it logs the disconnect and releases
                // the controller currently stored in the field.
                Utils.isLogInfo("PosDevice.ToPay", "设备断开", false);
                controller.release();//手动释放BLECommandController
            }
        }

        @Override
        public void onNfcSwipingcard() {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onWaitingcard() {

        }

        @Override
        public void onICWaitingOper() {

        }

        @Override
        public void onWaitingPin() {

        }

        @Override
        public void onQueryIcRecord(int code, String message) {
        }

        @Override
        public void onWaitingOper() {
        }

        @Override
        public void onRemoveCard(int code, String message) {
        }

        @Override
        public void onUploadOfflineTradeRecord(int code, String message) {
        }
    }


    @Override
    public void toCloseDev(Context context, ToPayInterface interfaces) {
        // Stores the given context and interface and builds a new controller, because close can be
        // reached without the fields from an earlier open.
        this.context = context;
        toPayInterface = interfaces;
        listener = new MyListener();//支付服务类中的一个内部类
        controller = OApplication.ItronInit(context, listener);
        // Get_CommExit runs before closeDevice, and both run on a worker thread.
        new Thread() {
            @Override
            public void run() {
                controller.Get_CommExit();
                controller.closeDevice();
            }
        }.start();
        // closeDev is called right away on the calling thread, without waiting for the worker
        // thread to finish closing.
        interfaces.closeDev();
    }

    @Override
    public void toCloseDev(Context context, ToPayInterface toPayInterface, String identifier) {

    }
}
