/*
 * Drives a card reader through SDJHandler and turns a card read into a purchase request for the
 * caller. check() registers this object as listener and connects on a worker thread, and the
 * connect callbacks report back through ToPayInterface.check. toPay() stores the order data and
 * starts a card read. onReturnCardData() keeps the card fields in instance fields and, for device
 * type "ZCS01", asks for a PIN. toPayInPwd() then encrypts the PIN and builds an ExtendPayBean
 * that is returned through ToPayInterface.toPay. Because card state lives in fields between
 * callbacks, calls must run in that order: toPay, then the card data, then toPayInPwd.
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.Utils;
import com.szzcs.activity.SDJHandler;
import com.szzcs.activity.SDJListener;
import com.szzcs.activity.Swipe_Type;

import java.util.List;

import org.json.JSONArray;

public class ToPayZhongCiService implements SDJListener, InteractWithPos {
    private ToPayInterface toPayInterface;
    private SDJHandler sdjh;
    private static final String TAG = "ZhongCi.ToPay";

    /**
     * Card data captured by onReturnCardData and read later by buildTradeDataToElecSignPage; they
     * live across callbacks, not per call.
     */
    private String cardTag;
    private String track2;
    private String expired_date;
    private String card_seq_No;
    private String field_data;
    private String PAN;

    private String track3_data;
    private String pin;
    private String mac;


    private static final long WAIT_TIMEOUT = 15 * 1000;

    private String batchNo;    //批次号
    private String buyCount;
    private String customerNo;
    private String recommendCusNo;
    private String bankCustomerNo;
    private String vipFlag;


    private ExtendPayBean extendPayBean;
    private String systemTrackingNumber;
    private String amount;
    private String amountYuan;
    private String identifier;//设备ID
    private String name;//设备名称
    private Pos pos;
    private Context context;
    private JSONArray data;

    private DevInfo chooseDevice;


    /**
     * Passed to every Utils logging call as the on/off switch.
     */
    private final boolean isLog = true;
    /**
     * Starts at 1 in toPay. It is shown to the PIN prompt and makes the amount be formatted only
     * on the first request build.
     */
    private int inputPwdCount = 1;

    /**
     * 检测设备
     */
    public void check(final Context context, final DevInfo chooseDevice, final ToPayInterface toPayInterface) {
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.toPayInterface = toPayInterface;
        // The listener is registered before connecting so the connectSucceed/connectFailed
        // callbacks reach this object.
        sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
        startOpenDev();
    }

    /**
     * 开启设备
     */
    private void startOpenDev() {
        // The catch covers only getId/getName and starting the thread. An exception thrown inside
        // connect on the worker thread is not reported here.
        try {
            identifier = chooseDevice.getId();
            name = chooseDevice.getName();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sdjh.connect(identifier);
                }
            }).start();
        } catch (Exception e) {
            toPayInterface.check(false, "");
        }
    }


    @Override
    public void connectSucceed() {
        Utils.isLogInfo(TAG, "连接设备成功", isLog);
        toPayInterface.check(true, "");
    }

    @Override
    public void connectFailed() {
        Utils.isLogError(TAG, "连接设备失败", isLog);
        toPayInterface.check(false, "");
    }

    @Override
    public void disConnected() {
        Utils.isLogError(TAG, "disConnected", isLog);
        toPayInterface.closeDev();
        sdjh.onDestroy();
    }

    /**
     * 关闭蓝牙设备
     */
    public void toCloseDev(Context context, ToPayInterface toPayInterface) {
        Utils.isLogError(TAG, "toCloseDev", isLog);
        this.context = context;
        this.toPayInterface = toPayInterface;
        // When connected, closeDev is reported later through disConnected. Otherwise it is
        // reported at once, because no disconnect callback will come.
        try {
            if (sdjh != null && sdjh.isConnect()) {
                Utils.isLogError(TAG, "toCloseDev_1", isLog);
                sdjh.disconnect();
            } else {
                Utils.isLogError(TAG, "toCloseDev_2", isLog);
                toPayInterface.closeDev();
            }

        } catch (Exception e) {
            Log.e("ZhongCi.ToPay", "toCloseDev.error:" + e.getMessage());
        }
    }

    /**
     * 支付
     */
    public void toPay(final Context context, final Pos pos, final String amount, ToPayInterface toPayLandiInterface,
                      final String buyCount, final String customerNo, final String recommendCusNo,
                      final String bankCustomerNo, String vipFlag) {
        this.context = context;
        this.pos = pos;
        this.amount = amount;
        this.buyCount = buyCount;
        this.customerNo = customerNo;
        this.recommendCusNo = recommendCusNo;
        this.bankCustomerNo = bankCustomerNo;
        this.vipFlag = vipFlag;
        // PAN is cleared so that a card event arriving before new card data (for example
        // IC_INSERT) finds PAN null and does not trigger the PIN prompt with a stale card.
        this.PAN = null;
        this.inputPwdCount = 1;
        // An existing handler is reused if check() ran earlier. Adding the listener again is
        // harmless to this class only if the handler ignores duplicates, so the call order check
        // then toPay is the normal path.
        if (sdjh == null)
            sdjh = SDJHandler.getInstance(context);
        sdjh.addSDJListener(this);
        this.toPayInterface = toPayLandiInterface;
        waitCard();
    }

    /**
     * 读卡
     */
    protected void waitCard() {
        try {
            Utils.isLogInfo(TAG, "waitCard", isLog);
            // Uses the amount exactly as passed to toPay, before any formatting in
            // buildTradeDataToElecSignPage.
            sdjh.readCard(this.amount, 30);
        } catch (Exception e) {
            Utils.isLogError(TAG, "读取卡信息异常1：" + Log.getStackTraceString(e), isLog);
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
        }
    }

    @Override
    public void readCardTimeOut() {
        Utils.isLogError(TAG, "readCardTimeOut", isLog);
        toPayInterface.toPay(false, "01", "刷卡超时", null, null);
    }

    /**
     * 返回读卡成功后的信息
     */
    @Override
    public void onReturnCardData(Swipe_Type type, String pan, String dateExpiration, String _track2, String icSeq, String icdata) {
        Utils.isLogInfo(TAG, "读卡信息start----------------------------" + type, isLog);
        // IC and magnetic reads normalise track 2 the same way. The data is cut at the first F
        // (then f) padding, and the separator D/d becomes "=". For example "1234D5678FF" becomes
        // "1234D5678" and then "1234=5678".
        if (type == Swipe_Type.IC_CARD) {
            Utils.isLogInfo(TAG, "IC卡信息", isLog);
            //去掉二磁道填充的F，分隔符D换成=
            track2 = _track2;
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

            // cardTag holds the enum name ("IC_CARD" or "MAG_SWIPED"), which
            // buildTradeDataToElecSignPage compares as a string to choose the field set.
            cardTag = type.name();
            PAN = pan;
            expired_date = dateExpiration;
            card_seq_No = icSeq;
            field_data = icdata;
        } else if (type == Swipe_Type.IC_CARD_ERR) {
            Utils.isLogError(TAG, "IC读卡错误", isLog);
            toPayInterface.toPay(false, "01", "IC读卡错误", null, null);
            return;
        } else if (type == Swipe_Type.IC_CARD_OUT) {//ic拔出
            Utils.isLogInfo(TAG, "ic卡拔出", isLog);
        } else if (type == Swipe_Type.IC_INSERT) {//ic插入
            Utils.isLogInfo(TAG, "ic卡插入", isLog);
        } else if (type == Swipe_Type.IC_RESET_FAILED) {
            Utils.isLogInfo(TAG, "检测IC复位失败", isLog);
            toPayInterface.toPay(false, "01", "检测IC复位失败", null, null);
            return;
        } else if (type == Swipe_Type.IC_SWIPED) {
            Utils.isLogInfo(TAG, "IC卡不予许降级操作", isLog);
            toPayInterface.toPay(false, "01", "IC卡不予许降级操作", null, null);
            return;
        } else if (type == Swipe_Type.MAG_SWIPED) {
            Utils.isLogInfo(TAG, "磁条卡信息", isLog);
            track2 = _track2;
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
            // The magnetic path updates only track2, cardTag and PAN. Expiry, sequence number and
            // IC data are not used for this card type when the request is built.
            cardTag = type.name();
            PAN = pan;


        } else if (type == Swipe_Type.MAG_SWIPED_ERR) {
            Utils.isLogError(TAG, "磁卡读卡错误", isLog);
            toPayInterface.toPay(false, "01", "磁卡读卡错误", null, null);
            return;
        }

        Utils.isLogInfo(TAG, "PAN：" + maskPan(PAN),isLog);
        Utils.isLogInfo(TAG, "cardTag：" + cardTag,isLog);
        Utils.isLogInfo(TAG, "track2 length：" + (track2 == null ? 0 : track2.length()),isLog);
        Utils.isLogInfo(TAG, "card_seq_No:" + card_seq_No,isLog);
        Utils.isLogInfo(TAG, "field_data length：" + (field_data == null ? 0 : field_data.length()),isLog);
        Utils.isLogInfo(TAG, "expired_date present：" + (expired_date != null),isLog);
        Utils.isLogInfo(TAG, "读卡信息end----------------------------",isLog);

        // The PIN prompt is raised only for device type "ZCS01" and only once a PAN exists. Error
        // branches return earlier and report failure instead.
        if ("ZCS01".equals(this.pos.getDeviceType())) {
            if (PAN == null)
                return;
            toPayInterface.toPayInputPwdTip(inputPwdCount);
        }
    }


    /**
     * Keeps the first 6 and last 4 characters. For example "1234567890123456" becomes
     * "123456******3456". Values of 10 characters or fewer become "****" entirely, and null
     * becomes the text "null".
     */
    private static String maskPan(String pan) {
        if (pan == null) {
            return "null";
        }
        if (pan.length() <= 10) {
            return "****";
        }
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    /**
     * 处理输入的密码
     */
    public void toPayInPwd(String type, final String password) {
        Utils.isLogInfo(TAG, "toPayInPwd",isLog);
        // Only "ZCS01" is handled; any other type does nothing and reports nothing.
        if ("ZCS01".equals(type)) {
            if (!password.equals("")) {
                try {
                    // The device encrypts the PIN against the card's PAN, so card data must
                    // already be stored.
                    pin = sdjh.encryptPin(PAN, password);

                    pin = pin.toUpperCase();
                    Log.i(TAG, "pin encrypted");
                    toElecSign();
                } catch (Exception e) {
                    Log.e(TAG, "DEVICE_TYPE_SZZCS_YC.error:" + e.getMessage());
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
                }
            } else {
                // An empty password stores this all-F value, which buildTradeDataToElecSignPage
                // reads as "no PIN". That choice selects the entry mode without a PIN and leaves
                // the PIN fields unset.
                pin = "FFFFFFFFFFFFFFFF";
                toElecSign();
            }
        }
    }



    private void toElecSign() {
        buildTradeDataToElecSignPage(TransType.PURCHASE);
    }

    private void buildTradeDataToElecSignPage(TransType transtype) {
        Utils.isLogInfo(TAG, "buildTradeData", isLog);
        try {
            //格式化金额
            if(inputPwdCount == 1) {
                amountYuan = amount;
                amount = Utils.formatAmount(amount);
                inputPwdCount++;
            }
            identifier = pos.getIdentifier();
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(transtype);
            //公共域
            unionPayBean.setMti("0200");
            unionPayBean.setProcessCode("000000");
            unionPayBean.setAmount(amount);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);

            //卡类型
            if ("MAG_SWIPED".equals(cardTag)) {//磁条卡
                if ("FFFFFFFFFFFFFFFF".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("022");
                } else {
                    //填充密码
                    unionPayBean.setPosEntryModeCode("021");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(PAN);
                unionPayBean.setTerminalAbility("0");
                unionPayBean.setCardConditionCode("0");
            } else if ("IC_CARD".equals(cardTag)) {//IC卡
                if ("FFFFFFFFFFFFFFFF".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("052");
                } else {
                    //填充密码
                    unionPayBean.setPosEntryModeCode("051");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(PAN);
                unionPayBean.setDateExpiration(expired_date);
                unionPayBean.setCardSequenceNumber(card_seq_No);
                // If the IC data is null this throws. The catch below then reports failure code
                // "01".
                unionPayBean.setICSystemRelated(field_data.toUpperCase());
                unionPayBean.setTerminalAbility("5");
                unionPayBean.setCardConditionCode("0");
            }
            // These fields are common to both card types and are set even if cardTag matches
            // neither branch.
            unionPayBean.setPosConditionCode("00");
            unionPayBean.setTrack2(track2);
            unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());
            unionPayBean.setCardAcceptorId(pos.getShopNo());
            unionPayBean.setCurrencyCode("156");
            unionPayBean.setNoUse47(bankCustomerNo);
            unionPayBean.setCurrencyCodeCardholder(vipFlag);

            unionPayBean.setMsgTypeCode("22");
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01");

            extendPayBean.setUnionPayBean(unionPayBean);

            // On success the bean is handed back with code "00" and the unmasked PAN; sending it
            // is left to the caller.
            toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ), extendPayBean, PAN);
        } catch (Exception e) {
            e.printStackTrace();
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
        }
    }

    @Override
    public void onReturnDicoveryDevice(List<BluetoothDevice> arg0) {
    }

    @Override
    public void onReturnSN(String arg0) {
    }

    @Override
    public void updateProgress(int arg0) {
    }

    @Override
    public void startupdate() {
    }

    @Override
    public void updateResult(String arg0, String arg1) {

    }


    @Override
    public String generateMacWithPos(String macXORSource) {
        try {
            // The device computes the MAC over the prepared XOR source, and the result is returned
            // upper-cased. On failure the caller is told through toPay with code "01", and null is
            // returned to the MAC requester.
            mac = sdjh.generateMac(macXORSource);
            mac = mac.toUpperCase();
            return mac;
        } catch (Exception e) {
            Utils.isLogError(TAG, "计算Mac失败:" + Log.getStackTraceString(e),isLog);
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
        }
        return null;
    }
}
