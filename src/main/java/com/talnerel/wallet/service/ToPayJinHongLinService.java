/*
 * Drives a Bluetooth card reader through one card purchase and reports every outcome to the
 * ToPayInterface callback it was last given. check opens the connection on a background thread,
 * and the reader SDK's connect callbacks answer through ToPayInterface.check. toPay stores the
 * order data and starts a card read; onReadCardData copies the card fields into instance fields
 * and, for an A80 reader, asks the UI for a PIN. toPayInPwd then either has the reader encrypt the
 * PIN, with the result arriving in swipPinSucess, or uses the all-F marker; both paths end in
 * buildTradeDataToElecSignPage, which hands an ExtendPayBean to ToPayInterface.toPay.
 * generateMacWithPos blocks while it polls the mac field that getMacSucess fills, so the SDK
 * callbacks and the callers share state through fields rather than return values.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.jhl.jhlblueconn.BlueStateListenerCallback;
import com.jhl.jhlblueconn.BluetoothCommmanager;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 金宏霖设备 银联交易
 */
public class ToPayJinHongLinService implements InteractWithPos, BlueStateListenerCallback
{
    private static final String TAG = "JinHongLin.ToPay";
    
    /**
     * The flag is both tested before some log calls and passed to Utils, so turning it off
     * silences logging from this class.
     */
    private final boolean isLog = true; // 控制log是否开启
    
    private JSONArray data;
    
    /**
     * Stored by check, toCloseDev and toPay, and used only to load string resources for the
     * messages sent to toPayInterface.
     */
    private Context context;
    
    private DevInfo chooseDevice;
    
    /**
     * Stays null until check or toPay fetches the SDK instance.
     */
    private BluetoothCommmanager bluetoothComm = null; // 蓝牙sdk对象
    
    private String batchNo; // 批次号
    
    /**
     * Set to the chosen device id when connecting, then overwritten with pos.getIdentifier() each
     * time a trade bean is built.
     */
    private String identifier; // 蓝牙地址、usb设备标识
    
    /**
     * Replaced by each check, toCloseDev and toPay call, so SDK callbacks always report to the
     * most recent caller.
     */
    private ToPayInterface toPayInterface;
    
    private ExtendPayBean extendPayBean;
    
    private String systemTrackingNumber; // 系统跟踪号STAN
    
    private String PAN;
    
    private String field_data;// IC卡55域数据
    
    /**
     * Holds the raw Track2 value from the reader until onReadCardData normalises it in place: it
     * cuts at the first F or f and turns D or d into '='.
     */
    private String track2; // 二磁道数据
    
    /**
     * Starts as the caller's decimal yuan string; the first trade build swaps it for the
     * Utils.formatAmount result and keeps the original in amountYuan.
     */
    private String amount; // 消费金额(元)
    
    private String amountYuan;
    
    /**
     * Either the uppercased PIN block from the reader or sixteen F's when no PIN was typed; that
     * marker selects the no-PIN entry mode codes.
     */
    private String pin;// 磁道密码密文
    
    /**
     * The reader's SzEntryMode value, compared against MC_TYPE, IC_TYPE and NFC_TYPE to choose how
     * card data and entry mode are filled in.
     */
    private String cardTag;// 磁条卡0200
    
    private String track3_data; // 第三磁道
    
    private String Downgrad; // 是否降级，0不降级 1降级
    
    private String expired_date; // 卡有效期
    
    /**
     * Passed to the UI as the attempt number in toPayInputPwdTip; when it equals 1, a trade build
     * formats the amount.
     */
    private int inputPwdCount;// 密码输入次数
    
    private String buyCount; // 购买次数
    
    private Pos pos;
    
    private String card_seq_No;// IC卡序列号
    
    private String recommendCusNo;
    
    private String customerNo;
    
    private String bankCustomerNo;
    
    private String name;
    
    private String vipFlag;
    
    /**
     * Cleared by generateMacWithPos before each request and set by getMacSucess; the polling loop
     * watches it for a non-null value.
     */
    private String mac;
    
    /**
     * Milliseconds handed to readCard as the card search limit.
     */
    private static final long WAIT_TIMEOUT = 15000L;// 寻卡超时时间
    
    /**
     * The three entry types also give the first two digits of the entry mode code: 02 for
     * magstripe, 05 for contact IC and 07 for contactless.
     */
    private static final String MC_TYPE = "0200";// 磁条卡
    
    private static final String IC_TYPE = "0500";// 接触式IC卡
    
    private static final String NFC_TYPE = "0700"; // 非接
    
    /**
     * 构造函数
     */
    public ToPayJinHongLinService()
    {
        bluetoothComm = null;
        // Starts empty, so mapcard is never null before the first card read replaces it.
        mapcard = new HashMap<String, String>();
        inputPwdCount = 1;
    }
    
    /**
     * 检测连接状态
     * @param context
     * @param chooseDevice
     * @param toPayInterface
     */
    public void check(Context context, DevInfo chooseDevice, ToPayInterface toPayInterface)
    {
        // These fields must be set before connecting, because the connect callbacks report through
        // toPayInterface.
        this.context = context;
        this.chooseDevice = chooseDevice;
        this.toPayInterface = toPayInterface;
        // Passes this service to the SDK, so its connect, card, PIN, MAC and error events come
        // back to the overrides below.
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        startOpenDev();
    }
    
    /**
     * 打开蓝牙连接
     */
    private void startOpenDev()
    {
        // Connecting runs off the caller's thread; the result arrives later through
        // onBluetoothConected or onBluetoothConectedFail. Only an exception thrown by connect
        // itself is reported here, with an empty message.
        new Thread()
        {
            public void run()
            {
                try
                {
                    identifier = chooseDevice.getId();
                    name = chooseDevice.getName();
                    bluetoothComm.connect(identifier);
                }
                catch (Exception e)
                {
                    toPayInterface.check(false, "");
                }
            }
        }.start();
    }
    
    /**
     * 连接成功回调
     */
    @Override
    public void onBluetoothConected()
    {
        if (isLog)
        {
            Utils.isLogInfo(TAG, "连接设备成功", isLog);
        }
        // The connect outcome is reported as a status flag only; the message is always empty.
        toPayInterface.check(true, "");
    }
    
    /**
     * 连接失败回调
     */
    @Override
    public void onBluetoothConectedFail()
    {
        if (isLog)
        {
            Utils.isLogInfo(TAG, "连接设备失败", isLog);
        }
        toPayInterface.check(false, "");
    }
    
    /**
     * 关闭设备
     * @param context
     * @param toPayInterface
     */
    public void toCloseDev(Context context, ToPayInterface toPayInterface)
    {
        this.context = context;
        this.toPayInterface = toPayInterface;
        
        try
        {
            // closeDev is reported only after disconnect returns; if disconnect throws, the error
            // is logged and the caller gets no closeDev callback.
            bluetoothComm.disconnect();
            toPayInterface.closeDev();
        }
        catch (Exception e)
        {
            Log.e(TAG, "toCloseDev.error:" + e.getMessage());
        }
    }
    
    /**
     * 蓝牙断开时释放资源
     */
    @Override
    public void onBluetoothDisconnected()
    {
        // Releases the SDK's resources whenever the link drops, whether the drop came from
        // toCloseDev or from the device.
        bluetoothComm.closeResource();
    }
    
    /**
     * The amount is a decimal yuan string. All the order fields are stored first, because the card
     * and PIN callbacks read them later from the instance.
     */
    public void toPay(Context context, Pos pos, String amount, ToPayInterface toPayLandiInterface, String buyCount,
        String customerNo, String recommendCusNo, String bankCustomerNo, String vipFlag)
    {
        this.context = context;
        this.pos = pos;
        this.amount = amount;
        this.buyCount = buyCount;
        this.customerNo = customerNo;
        this.recommendCusNo = recommendCusNo;
        this.bankCustomerNo = bankCustomerNo;
        this.vipFlag = vipFlag;
        bluetoothComm = BluetoothCommmanager.getInstance(this, context);
        toPayInterface = toPayLandiInterface;
        
        // The card read starts on a new thread after a one-second pause; if the sleep is
        // interrupted, the error is logged and the read still starts.
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
                }
                waitCard();
            }
        }.start();
    }
    
    /**
     * Converts yuan to fen for the reader. For example, "12.34" gives 1234.0, and "0.29" gives
     * 28.999999999999996, which Math.round turns into 29. That is why the rounded value is what
     * gets sent. A null or non-numeric amount throws, and the caller gets a read-card failure.
     */
    private void waitCard()
    {
        try
        {
            //寻卡
            double amount_double = Double.parseDouble(amount) * 100;
            Utils.isLogInfo(TAG, "Math.round(amount_double) = " + Math.round(amount_double), isLog);
            Utils.isLogInfo(TAG, "amount_double = " + amount_double, isLog);
            bluetoothComm.readCard(WAIT_TIMEOUT, Math.round(amount_double));//15秒寻卡
        }
        catch (Exception e)
        {
            Utils.isLogError(TAG, "读取卡信息异常1：" + Log.getStackTraceString(e), isLog);
            this.toPayInterface.toPay(false,
                "01",
                context.getString(R.string.to_pay_read_card_fail),
                null,
                null);
        }
        
    }
    
    /**
     * No work is done on these progress events; the flow resumes only when onReadCardData delivers
     * the card.
     */
    @Override
    public void onWaitingForCardSwipe()
    {
        
    }
    
    @Override
    public void onDetectIC()
    {
        
    }
    
    /**
     * Keeps the last raw map from the reader; it is not read elsewhere in this class.
     */
    private Map<String, String> mapcard;
    
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void onReadCardData(Map hashcard)
    {
        Utils.isLogInfo(TAG, "读卡信息start----------------------------", isLog);
        // The result locals start as empty strings, so a key the reader leaves out becomes an
        // empty value, not null, in the fields copied from them.
        String result_PAN = "";// 银行账号
        String result_card_seq_PAN = "";// ic卡序列号
        String result_field_data = "";
        String result_track3_data = "";
        String result_expired_date = "";
        // Any exception in parsing, such as a missing Track2 when a branch trims it, ends in a
        // generic failure report.
        try
        {
            String onReceive = "";
            mapcard = hashcard;//设置对象
            //搜索信息
            Set<?> set = hashcard.entrySet();
            Iterator<?> itor = set.iterator();
            // Keys are matched exactly and case-sensitively, and unknown keys are ignored.
            // cardTag, track2 and Downgrad are written straight to fields, so a key missing from
            // this read leaves the previous read's value in place.
            while (itor.hasNext())
            {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry1 = (Map.Entry<String, String>)itor.next();
                
                if ("PAN".equals(entry1.getKey()))
                {
                    result_PAN = entry1.getValue();
                }
                else if ("SzEntryMode".equals(entry1.getKey()))
                {
                    cardTag = entry1.getValue();
                }
                else if ("Track2".equals(entry1.getKey()))
                {
                    track2 = entry1.getValue();
                }
                else if ("PanSeqNo".equals(entry1.getKey()))
                {
                    result_card_seq_PAN = entry1.getValue();
                }
                else if ("Track55".equals(entry1.getKey()))
                {
                    result_field_data = entry1.getValue();
                }
                else if ("Track3".equals(entry1.getKey()))
                {
                    result_track3_data = entry1.getValue();
                }
                else if ("ExpireDate".equals(entry1.getKey()))
                {
                    result_expired_date = entry1.getValue();
                }
                else if ("Downgrad".equals(entry1.getKey()))
                {
                    // 是否降级，0不降级，1降级
                    Downgrad = entry1.getValue();
                }
                else if ("onReceive".equals(entry1.getKey()))
                {
                    onReceive = entry1.getValue();
                }
            }
            Utils.isLogInfo(TAG, "onReceive = " + onReceive, isLog);
            // The third track is copied for every card type, even when the read is later rejected.
            track3_data = result_track3_data;
            // Only "0" lets the flow continue. "1" and any other value, including a missing key,
            // are reported as a failure with retCode "01".
            if ("0".equals(Downgrad))
            {
                // 0200磁条卡
                if (MC_TYPE.equals(cardTag))
                {
                    Utils.isLogInfo(TAG, "磁条卡", isLog);
                    int index = track2.indexOf("F");
                    if (index > -1)
                    {
                        track2 = track2.substring(0, index);
                    }
                    index = track2.indexOf("f");
                    if (index > -1)
                    {
                        track2 = track2.substring(0, index);
                    }
                    if (track2.indexOf("D") > -1)
                    {
                        track2 = track2.replace("D", "=");
                    }
                    if (track2.indexOf("d") > -1)
                    {
                        track2 = track2.replace("d", "=");
                    }
                    PAN = result_PAN;
                }
                // 0500IC卡
                if (IC_TYPE.equals(cardTag))
                {
                    Utils.isLogInfo(TAG, "IC卡", isLog);
                    int index = track2.indexOf("F");
                    if (index > -1)
                    {
                        track2 = track2.substring(0, index);
                    }
                    index = track2.indexOf("f");
                    if (index > -1)
                    {
                        track2 = track2.substring(0, index);
                    }
                    if (track2.indexOf("D") > -1)
                    {
                        track2 = track2.replace("D", "=");
                    }
                    if (track2.indexOf("d") > -1)
                    {
                        track2 = track2.replace("d", "=");
                    }
                    expired_date = result_expired_date;
                    card_seq_No = result_card_seq_PAN;
                    PAN = result_PAN;
                    field_data = result_field_data;
                }
                // 0700非接读卡
                if (NFC_TYPE.equals(cardTag))
                {
                    Utils.isLogInfo(TAG, "非接", isLog);
                    int index = track2.indexOf("F");
                    if (index > -1)
                    {
                        track2 = track2.substring(0, index);
                    }
                    index = track2.indexOf("f");
                    if (index > -1)
                    {
                        track2 = track2.substring(0, index);
                    }
                    if (track2.indexOf("D") > -1)
                    {
                        track2 = track2.replace("D", "=");
                    }
                    if (track2.indexOf("d") > -1)
                    {
                        track2 = track2.replace("d", "=");
                    }
                    expired_date = result_expired_date;
                    card_seq_No = result_card_seq_PAN;
                    PAN = result_PAN;
                    field_data = result_field_data;
                }
                // Lengths are logged instead of the card values themselves. A cardTag matching
                // none of the three types still reaches this point, with no card fields updated.
                Utils.isLogInfo(TAG, "PAN length：" + (PAN == null ? 0 : PAN.length()), isLog);
                Utils.isLogInfo(TAG, "cardTag：" + cardTag, isLog);
                Utils.isLogInfo(TAG, "track2 length：" + (track2 == null ? 0 : track2.length()), isLog);
                Utils.isLogInfo(TAG, "card_seq_No:" + card_seq_No, isLog);
                Utils.isLogInfo(TAG, "field_data length：" + (field_data == null ? 0 : field_data.length()), isLog);
                Utils.isLogInfo(TAG, "track3_data length：" + (track3_data == null ? 0 : track3_data.length()), isLog);
                Utils.isLogInfo(TAG, "expired_date length：" + (expired_date == null ? 0 : expired_date.length()), isLog);
                Utils.isLogInfo(TAG, "读卡信息end----------------------------", isLog);
                //A80
                if ("A80".equals(pos.getDeviceType()))
                {
                    toPayInterface.toPayInputPwdTip(inputPwdCount);
                }
                else if ("M60-A".equals(pos.getDeviceType()))
                {
                }
            }
            else if ("1".equals(Downgrad))
            {
                Utils.isLogError(TAG, "降级", isLog);
                this.toPayInterface.toPay(false,
                    "01",
                    context.getString(R.string.to_pay_exception),
                    null,
                    null);
            }
            else
            {
                Utils.isLogError(TAG, "Downgrad:" + Downgrad, isLog);
                this.toPayInterface.toPay(false,
                    "01",
                    context.getString(R.string.to_pay_exception),
                    null,
                    null);
            }
        }
        catch (Exception e)
        {
            Utils.isLogError(TAG, "读取卡信息异常2：" + Log.getStackTraceString(e), isLog);
            this.toPayInterface.toPay(false,
                "01",
                context.getString(R.string.to_pay_exception),
                null,
                null);
        }
    }
    
    //密码输入
    public void toPayInPwd(String type, String password)
    {
        // Only type "A80" is handled. A non-empty password is encrypted by the reader and the flow
        // continues in swipPinSucess. An empty one stores the sixteen-F no-PIN marker and builds
        // the trade at once.
        if (isLog)
        {
            Utils.isLogInfo(TAG, "toPayInPwd", isLog);
        }
        if ("A80".equals(type))
        {
            if (!password.equals(""))
            {
                try
                {
                    bluetoothComm.encryptPin(password);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "DEVICE_TYPE_JINHONGLIN_JHLA80.error:" + e.getMessage());
                    this.toPayInterface.toPay(false,
                        "01",
                        context.getString(R.string.to_pay_exception),
                        null,
                        null);
                }
            }
            else
            {
                pin = "FFFFFFFFFFFFFFFF";
                toElecSign();
            }
        }
    }

    @Override
    public void getGetSucess(boolean isSuccess, String bcdCapk,String bcdCapk1)
    {

    }

    /**
     * Uppercasing keeps the stored PIN block in one case; only its length is logged.
     */
    @Override
    public void swipPinSucess(String pinblock)
    {
        //成功时
        pin = pinblock;
        pin = pin.toUpperCase();
        Utils.isLogInfo(TAG, "密码密文长度：" + pin.length(), isLog);
        toElecSign();
    }
    
    /**
     * Every build from the PIN step is a purchase.
     */
    private void toElecSign()
    {
        buildTradeDataToElecSignPage(TransType.PURCHASE);
    }
    
    private void buildTradeDataToElecSignPage(TransType type)
    {
        Utils.isLogInfo(TAG, "buildTradeData", isLog);
        try
        {
            // The amount is formatted only while inputPwdCount is 1. amountYuan keeps the caller's
            // yuan string for that case.
            if (inputPwdCount == 1)
            {
                amountYuan = amount;
                amount = Utils.formatAmount(amount);
            }
            identifier = pos.getIdentifier();
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(type);
            // This is an ISO 8583 0200 financial request with processing code 000000. The trace
            // number and batch number are taken from fields as they stand.
            unionPayBean.setMti("0200");
            unionPayBean.setProcessCode("000000");
            unionPayBean.setAmount(amount);
            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            
            // The last digit of the entry mode code is 1 when a PIN block is sent and 2 when pin
            // holds the all-F marker. For example, a contact IC card with a PIN gives "051". The
            // PIN, the security control info and, for IC and contactless cards, the PIN capture
            // code "12" are set only in the PIN case.
            if (MC_TYPE.equals(cardTag))// 磁条卡
            {
                if ("FFFFFFFFFFFFFFFF".equals(pin))
                {
                    unionPayBean.setPosEntryModeCode("022");
                }
                else
                {
                    unionPayBean.setPosEntryModeCode("021");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(PAN);
                // The terminal ability is 0, 5 or 6 for magstripe, contact IC or contactless. An
                // unknown cardTag matches no branch, so the bean goes out with no PAN, entry mode
                // or ability.
                unionPayBean.setTerminalAbility("0");// 支持磁条卡
                unionPayBean.setCardConditionCode("0");
                
            }
            else if (IC_TYPE.equals(cardTag))// IC卡
            {
                if ("FFFFFFFFFFFFFFFF".equals(pin))
                {
                    unionPayBean.setPosEntryModeCode("052");
                }
                else
                {
                    unionPayBean.setPosEntryModeCode("051");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(PAN);
                unionPayBean.setDateExpiration(expired_date);
                unionPayBean.setCardSequenceNumber(card_seq_No);
                unionPayBean.setICSystemRelated(field_data);
                unionPayBean.setTerminalAbility("5");// 支持IC卡
                unionPayBean.setCardConditionCode("0");
                
            }
            else if (NFC_TYPE.equals(cardTag))// 非接卡
            {
                if ("FFFFFFFFFFFFFFFF".equals(pin))
                {
                    unionPayBean.setPosEntryModeCode("072");
                }
                else
                {
                    unionPayBean.setPosEntryModeCode("071");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(PAN);
                unionPayBean.setDateExpiration(expired_date);
                unionPayBean.setCardSequenceNumber(card_seq_No);
                unionPayBean.setICSystemRelated(field_data);
                unionPayBean.setTerminalAbility("6");// 支持非接卡
                unionPayBean.setCardConditionCode("0");
            }
            // These fields are common to every card type. 156 is the ISO 4217 numeric code for
            // Chinese yuan, and the terminal and merchant ids come from the Pos object.
            unionPayBean.setPosConditionCode("00");
            unionPayBean.setTrack2(track2);
            unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());
            unionPayBean.setCardAcceptorId(pos.getShopNo());
            unionPayBean.setCurrencyCode("156");
            unionPayBean.setNoUse47(bankCustomerNo);
            unionPayBean.setCurrencyCodeCardholder(vipFlag);// 会员标识
            unionPayBean.setMsgTypeCode("22");// 固定值
            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01");
            extendPayBean.setUnionPayBean(unionPayBean);
            
            //成功时
            toPayInterface.toPay(true,
                "00",
                context.getString(R.string.to_pay_succ),
                extendPayBean,
                PAN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.toPayInterface.toPay(false,
                "01",
                context.getString(R.string.to_pay_exception),
                null,
                null);
        }
    }
    
    @Override
    public void onBluetoothIng()
    {
        
    }
    
    @Override
    public void onBluetoothPowerOff()
    {
        // A power-off is only logged, so a transaction in progress gets no callback from this
        // event.
        if (isLog)
        {
            Utils.isLogError(TAG, "onBluetoothPowerOff", isLog);
        }
        
    }
    
    @Override
    public void onBluetoothPowerOn()
    {
    
    }
    
    @Override
    public void swipCardSucess(String cardnumber)
    {
        
    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> paramArrayList)
    {

    }

    @Override
    public void onDeviceInfo(Map<String, String> paramMap)
    {

    }

    @Override
    public void onError(int paramInt, String paramString)
    {
        // The SDK's own message is forwarded unchanged as retMsg, so the UI shows the reader's
        // text rather than a resource string.
        if (isLog)
        {
            Utils.isLogError(TAG, paramInt + ":" + paramString, isLog);
        }
        this.toPayInterface.toPay(false, "01", paramString, null, null);
    }

    @Override
    public void onLoadMasterKeySucc(Boolean paramBoolean)
    {

    }

    @Override
    public void onLoadWorkKeySucc(Boolean paramBoolean)
    {

    }
    
    @Override
    public void onScanTimeout()
    {
        
    }

    @Override
    public void onSetSucc(Boolean paramBoolean)
    {

    }
    
    /**
     * 超时回调
     */
    @Override
    public void onTimeout()
    {
        // Timeouts use the time_out resource string so the UI can tell them from other failures.
        if (isLog)
        {
            Utils.isLogError(TAG, "onTimeout()", isLog);
        }
        this.toPayInterface.toPay(false,
            "01",
            context.getString(R.string.time_out),
            null,
            null);
    }
    
    /**
     * 生成mac，最多等待约10秒
     */
    @Override
    public String generateMacWithPos(final String macXORSource)
    {
        // The caller is blocked while the reader works: the request runs on its own thread, and
        // the result comes back through getMacSucess into mac.
        Utils.isLogInfo(TAG, "generateMacWithPos -> macXORSource length:" + macXORSource.length(), isLog);
        // Clearing mac first means a value from an earlier request cannot be returned.
        mac = null;
        try
        {
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    try
                    {
                        bluetoothComm.generateMac(macXORSource);
                    }
                    catch (Exception e)
                    {
                        Utils.isLogError(TAG, "generateMacWithPos.error:" + Log.getStackTraceString(e), isLog);
                        // A failure on the worker thread is reported to the UI, but the polling
                        // loop below keeps waiting until its time is up.
                        ToPayJinHongLinService.this.toPayInterface.toPay(false,
                            "01",
                            context.getString(R.string.to_pay_fail),
                            null,
                            null);
                    }
                    
                }
            }).start();
            // The loop runs 51 times, i = 0 through 50, with a 200 ms sleep each time, so it waits
            // about 10.2 seconds at most. It returns null if getMacSucess has not fired by then.
            for (int i = 0; i <= 50; i++)
            {
                Thread.sleep(200);
                if (mac != null)
                {
                    break;
                }
            }
            Utils.isLogInfo(TAG, "generateMacWithPos -> mac:" + mac, isLog);
            return mac;
        }
        catch (Exception e)
        {
            Utils.isLogError(TAG, "计算Mac失败:" + Log.getStackTraceString(e), isLog);
            toPayInterface.toPay(false,
                "01",
                context.getString(R.string.to_pay_read_card_fail),
                null,
                null);
        }
        return null;
    }
    
    @Override
    public void getMacSucess(String macdata)
    {
        // 成功时
        mac = macdata.toUpperCase();
    }
}
