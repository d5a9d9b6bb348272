/*
 * Runs a card purchase on an external terminal through DeviceApi and turns the card data it reads
 * into an ISO 8583 purchase bean for the caller. check opens and connects the device on a worker
 * thread, and connection results come back through the inner DeviceDelegate. toPay then reads a
 * card on another thread and stores track, PAN, expiry, IC data and PIN in fields. Depending on
 * the device type, it either builds the bean at once or asks the UI for a PIN, which toPayInPwd
 * encrypts before building. Most outcomes reach the caller through ToPayInterface callbacks,
 * chiefly toPay(success, code, message, bean, pan), and the later steps read fields written by the
 * earlier ones. Separate private paths advance the device's batch and trace numbers, encode and
 * MAC the message, and map server response codes to messages.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;
import com.cylalix.tymposapi.DeviceApi;
import com.cylalix.tymposapi.IDeviceDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 天喻交易service 类
 *
 */
public class ToPayTianyuService implements InteractWithPos {

    /**
     * Passed as the flag argument to Utils.isLogError when waitCard catches an exception.
     */
    private final boolean isLog = true;
    private Pos pos;
    private String amount;
    private String amountYuan;
    private Context context;
    private ToPayInterface toPayInterface;
    private String customerNo;
    private String recommendCusNo;
    private String bankCustomerNo;
    private String vipFlag;

    private static final String TAG = "Tianyu.ToPay";
    private DevInfo chooseDevice;

    private DeviceApi deviceApi;
    /**
     * Replaced by a fresh DeviceDelegate on every check and toPay call and rebound to deviceApi,
     * so device callbacks reach whichever ToPayInterface was stored last.
     */
    private DeviceDelegate delegate;
    /**
     * 标记是否初始化
     */
    private boolean isInited = false;
    /**
     * When true, waitCard stays silent on a generic read failure; only the three-argument
     * toCloseDev sets it.
     */
    boolean ty_back = false;

    /**
     * Only the connect and disconnect callbacks are forwarded to toPayInterface. The card-read
     * callbacks just log key sets, and the key, MAC and waiting callbacks do nothing, because
     * waitCard takes card data from readCard's returned map instead.
     */
    class DeviceDelegate implements IDeviceDelegate {

        public DeviceDelegate() {
        }

        @Override
        public void onConnectedDevice(boolean isconnected) {
            Log.i("", "startOpenDev ,connected?= " + isconnected);
            // Completes the connect started by connectDevice in startOpenDev; the boolean goes
            // straight to check with an empty message.
            if (isconnected) {
                toPayInterface.check(true, "");
            } else {
                toPayInterface.check(false, "");
            }
        }

        @Override
        public void onDisconnectedDevice(boolean isdisconnected) {
            Log.i(TAG, "onDisconnectedDevice:" + isdisconnected);

            // When the device was connected, closeDev sends no callback itself, so the close
            // result reaches the caller only through this forward.
            toPayInterface.closeDev();
        }

        @Override
        public void onReadCard(HashMap cardInfo) {
            Log.i(TAG, "onReadCard:" + cardInfo.keySet());


        }

        @Override
        public void onGetMacWithMKIndex(final byte[] bytes) {
        }

        @Override
        public void onUpdateWorkingKey(boolean[] booleans) {

        }

        @Override
        public void onUpdateMainKey(boolean b) {

        }

        @Override
        public void onReadCardData(HashMap cardInfo) {
            Log.i(TAG, "onReadCardData:" + cardInfo.keySet());

        }

        @Override
        public void onWaitingcard() {

        }

        @Override
        public void onDownGradeTransaction(HashMap hashMap) {

        }
    }

    /**
     * isInited starts false so the first startOpenDev runs initDevice.
     */
    public ToPayTianyuService() {
        isInited = false;
    }

    /**
     * Stores the context, chosen device and callback, and binds a new delegate to a DeviceApi that
     * is created once and then reused. It then opens the device asynchronously; the outcome
     * arrives through toPayInterface.check.
     */
    public void check(final Context cxt, DevInfo deviceBean, ToPayInterface topayinterf) {
        context = cxt;
        chooseDevice = deviceBean;
        toPayInterface = topayinterf;

        delegate = new DeviceDelegate();
        if (deviceApi == null) {
            deviceApi = new DeviceApi(context);
        }
        deviceApi.setDelegate(delegate);
        startOpenDev();
    }

    /**
     * 打开并初始化设备
     */
    public void startOpenDev() {

        // Runs on its own thread so initDevice and connectDevice do not block the caller. Each
        // call starts a new thread, so Looper.prepare, which is allowed once per thread, never
        // runs twice on the same thread.
        new Thread() {
            @Override
            public void run() {

                try {
                    Log.i(TAG, "startOpenDev = " + chooseDevice.getId());

                    Looper.prepare();

                    // isInited holds initDevice's boolean result, so later opens skip init once it
                    // has succeeded; a false result makes the next startOpenDev try again.
                    if (!isInited) {
                        isInited = deviceApi.initDevice("BlueToothDevice");
                    }
                    // If the device is already connected, success is reported at once. Otherwise
                    // connectDevice is called with the chosen device id, and the result comes back
                    // through DeviceDelegate.onConnectedDevice.
                    if (deviceApi.isConnected()) {
                        Log.i(TAG, "startOpenDev ,isconnect= true");
                        toPayInterface.check(true, "");
                    } else {
                        Log.i(TAG, "startOpenDev ,isconnect= false");
                        deviceApi.connectDevice(chooseDevice.getId());
                    }

                } catch (Exception e) {
                    // Any exception, including a null chooseDevice when startOpenDev is called
                    // before check, is logged and reported as check(false).
                    Log.e(TAG, "startOpenDev = " + Log.getStackTraceString(e));

                    toPayInterface.check(false, "");
                }
            }
        }.start();
    }

    /**
     * Stores the transaction inputs over earlier ones and starts the card read. pin is reset to ""
     * so a PIN from an earlier transaction cannot carry over; that empty value later selects the
     * no-PIN entry modes. deviceApi is created here too if check never ran.
     */
    public void toPay(Context contxt, Pos posObj, String moneyAmount,
                      ToPayInterface iface, String name2, String cusno, String recommendcusno, String bankcusno, String vipflag) {
        context = contxt;
        pos = posObj;
        amount = moneyAmount;
        toPayInterface = iface;
        buyCount = name2;
        customerNo = cusno;
        recommendCusNo = recommendcusno;
        bankCustomerNo = bankcusno;
        vipFlag = vipflag;
        pin = "";

        if (deviceApi == null) {
            deviceApi = new DeviceApi(context);
        }
        delegate = new DeviceDelegate();
        deviceApi.setDelegate(delegate);

        waitCard();
    }

    /**
     * Called once the UI has collected a PIN after toPayInputPwdTip. A non-empty PIN is turned by
     * the device into an encrypted pin block and upper-cased; an empty string is kept as is and
     * means no PIN. Either way the bean is built next, so waitCard must already have read a card.
     */
    public void toPayInPwd(String pwdstr) {
        if (!pwdstr.equals("")) {
            pin = deviceApi.getEncPinblock(pwdstr);
            pin = pin.toUpperCase();
        } else {
            pin = pwdstr;
        }
        toElecSign();
    }

    /**
     * Both overloads store a new context and callback before closing, so the close result goes to
     * the latest caller.
     */
    public void toCloseDev(Context contxt, ToPayInterface tointerface) {
        context = contxt;
        toPayInterface = tointerface;
        closeDev();
    }

    public void toCloseDev(Context contxt, ToPayInterface tointerface, boolean ty_back) {
        context = contxt;
        toPayInterface = tointerface;
        this.ty_back = ty_back;
        closeDev();
    }

    /**
     * Card data written by waitCard and read by the bean builders. validity, panSerial and field55
     * are set only for card types "01" and "02", so a type "00" card leaves whatever values an
     * earlier read left.
     */
    private String track2, validity, debitCardNoField2, field55, panSerial;

    private void waitCard() {
        new Thread() {
            @Override
            public void run() {
                try {

                    // The formatted time has 14 characters; substring(2) drops the first two year
                    // digits, so readCard gets a 12-character yyMMddHHmmss string.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String terminalTime = df.format(new Date());
                    String tempAmount = Utils.formatAmount(amount);//交易金额
                    // readCard blocks this worker thread until the device returns, and its map is
                    // then the only source of card data.
                    Map<String, String> cardMap = deviceApi.readCard(tempAmount,
                            terminalTime.substring(2), (byte) 0x00,
                            (byte) 100, (byte) 0x07);

                    Log.i(TAG, "waitCard errorCode = " + cardMap.get("errorCode")
                            + ", cardType = " + cardMap.get("cardType"));

                    // Only errorCode "9000" counts as a successful read. "8005" and "8004" map to
                    // the cancel and timeout messages, and any other result maps to the
                    // read-failure message.
                    if (cardMap != null && "9000".equals(cardMap.get("errorCode"))) {
                        cardtype = cardMap.get("cardType");
                        if ("00".equals(cardtype)) {
                            track2 = cardMap.get("encTrack2Ex");
                            // The track is cut at the first upper-case F and then at the first
                            // lower-case f, dropping that character and everything after it; for
                            // example "123456D789F00" becomes "123456D789".
                            int index = track2.indexOf("F");
                            if (index > -1) {
                                track2 = track2.substring(0, index);
                            }

                            index = track2.indexOf("f");
                            if (index > -1) {
                                track2 = track2.substring(0, index);
                            }
                            debitCardNoField2 = cardMap.get("cardNumber");
                            // A PIN taken on the terminal arrives in the map; it is upper-cased to
                            // match the form toPayInPwd produces.
                            if (cardMap.containsKey("pin")) {
                                pin = cardMap.get("pin");
                                pin = pin.toUpperCase();
                            }
                        } else if ("01".equals(cardtype)) {
                            track2 = cardMap.get("encTrack2Ex");
                            int index = track2.indexOf("F");
                            if (index > -1) {
                                track2 = track2.substring(0, index);
                            }

                            index = track2.indexOf("f");
                            if (index > -1) {
                                track2 = track2.substring(0, index);
                            }
                            validity = cardMap.get("expiryDate");
                            // Keeps the first four characters of the expiry. A shorter value
                            // throws, and the catch below reports a read failure.
                            validity = validity.substring(0, 4);
                            panSerial = cardMap.get("cardSeqNum");
                            debitCardNoField2 = cardMap.get("cardNumber");
                            field55 = cardMap.get("icData");
                            if (cardMap.containsKey("pin")) {
                                pin = cardMap.get("pin");
                                pin = pin.toUpperCase();
                            }
                        } else if ("02".equals(cardtype)) {
                            track2 = cardMap.get("encTrack2Ex");
                            int index = track2.indexOf("F");
                            if (index > -1) {
                                track2 = track2.substring(0, index);
                            }

                            index = track2.indexOf("f");
                            if (index > -1) {
                                track2 = track2.substring(0, index);
                            }
                            validity = cardMap.get("expiryDate");
                            validity = validity.substring(0, 4);
                            panSerial = cardMap.get("cardSeqNum");
                            debitCardNoField2 = cardMap.get("cardNumber");
                            field55 = cardMap.get("icData");
                            if (cardMap.containsKey("pin")) {
                                pin = cardMap.get("pin");
                                pin = pin.toUpperCase();
                            }
                        }

                        // The device type picks the next step. "TY711" builds the bean straight
                        // away, using any PIN from the map. "TY633" asks the UI for a PIN, which
                        // later arrives through toPayInPwd. Any other type gets no further
                        // callback from this thread.
                        if ("TY711".equals(pos.getDeviceType())) {


                            toElecSign();
                        } else if ("TY633".equals(pos.getDeviceType())) {
                            toPayInterface.toPayInputPwdTip(inputPwdCount);
                        }

                    } else if (cardMap != null && "8005".equals(cardMap.get("errorCode"))) {
                        toPayInterface.toPay(false, "01",
                                context.getString(R.string.cancel_transaction), null, null);
                    } else if (cardMap != null && "8004".equals(cardMap.get("errorCode"))) {
                        toPayInterface.toPay(false, "01",
                                context.getString(R.string.operation_time_out), null, null);
                    } else {
                        // ty_back suppresses only this generic failure; the cancel, timeout and
                        // exception paths still report.
                        if (!ty_back) {
                            toPayInterface.toPay(false, "01",
                                    context.getString(R.string.to_pay_read_card_fail), null, null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing map key that leaves track2 null, lands here
                    // and is reported as a read failure.
                    Utils.isLogError("",
                            "waitCard.error"
                                    + Log.getStackTraceString(e),
                            isLog);
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
                }
            }
        }.start();
    }

    /**
     * After a card read, both the TY711 path and the toPayInPwd path build the purchase bean
     * through this one method.
     */
    private void toElecSign() {
        buildTradeDataToElecSignPage(TransType.PURCHASE);
    }

    private String batchNo, systemTrackingNumber;

    /**
     * Reads a 12-character batch-and-flow value from the device. If it is twelve F characters in
     * either case, the device is set to "000001000001" and read again; a failed write reports
     * failure and stops. The first six characters become batchNo, the rest become the trace
     * number, and updateSysNoToPOS then advances the trace.
     */
    private void readBatchNoSysNo() {
        try {
            String bret = deviceApi.getBatchAndFlow();
            if ("FFFFFFFFFFFF".equals(bret) || "FFFFFFFFFFFF".toLowerCase().equals(bret)) {

                result = deviceApi.updateBatchAndFlow("000001000001");
                if (!result) {
                    toPayInterface.toPay(false, "01",
                            context.getString(R.string.to_pay_fail), null, null);
                    return;
                }

                bret = deviceApi.getBatchAndFlow();
            }

            batchNo = bret.substring(0, 6);
            systemTrackingNumber = bret.substring(6,
                    bret.length());
            updateSysNoToPOS();

        } catch (Exception e) {
            toPayInterface.toPay(false, "01",
                    context.getString(R.string.to_pay_fail), null, null);
        }
    }

    private boolean result;

    /**
     * Increments the trace number and writes batch plus trace back to the device before building,
     * so the number this message uses is already stored. For example, "000001000041" gives batchNo
     * "000001" and trace "000041"; 41 + 1 = 42 is formatted by Utils.formatSystemTrackingNo and
     * written after batchNo. A non-numeric trace throws NumberFormatException and is reported as
     * failure.
     */
    private void updateSysNoToPOS() {
        String minturnOverNo;
        try {
            minturnOverNo = Utils
                    .formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            systemTrackingNumber = minturnOverNo;
            result = deviceApi.updateBatchAndFlow(batchNo + systemTrackingNumber);

            if (result) {
                // Building runs on a new thread. myExtra is fetched from the callback and given
                // the POS terminal id and the new trace number before buildTradeData reads it.
                new Thread() {
                    @Override
                    public void run() {
                        myExtra = toPayInterface.getMyExtra();

                        if (pos != null) {
                            myExtra.setPosCati(pos.getPosCati());
                        }
                        myExtra.setSystemTrackingNumber(systemTrackingNumber);
                        buildTradeData(TransType.PURCHASE);
                    }
                }.start();
            } else {
                toPayInterface.toPay(false, "01",
                        context.getString(R.string.to_pay_fail), null, null);
            }

        } catch (Exception e) {
            toPayInterface.toPay(false, "01",
                    context.getString(R.string.to_pay_fail), null, null);
        }
    }

    /**
     * Fills a purchase UnionPayBean from the stored card fields and the POS, wraps it in an
     * ExtendPayBean, and hands it with the PAN to toPay(true, ...) instead of encoding it. batchNo
     * and systemTrackingNumber carry whatever those fields hold at this point.
     */
    private void buildTradeDataToElecSignPage(TransType transType) {
        try {
            // While inputPwdCount is 1, the caller's amount is saved in amountYuan and amount is
            // replaced by its Utils.formatAmount form, the same formatting waitCard gave readCard.
            if (inputPwdCount == 1) {
                amountYuan = amount;
                amount = Utils.formatAmount(amount);
            }
            // identifier is kept so toSetOutofDate can find this POS later.
            identifier = pos.getIdentifier();
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(transType);

            unionPayBean.setMti("0200");
            unionPayBean.setProcessCode("000000");
            unionPayBean.setAmount(amount);

            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            // Each card type has a no-PIN and a with-PIN entry mode that differ only in the last
            // digit; for example type "01" with pin "" gives "052", and with a PIN gives "051".
            // Types "00" and "02" also set security control info when a PIN is present, and only
            // "01" and "02" carry the IC fields. Any other cardtype leaves PAN and entry mode
            // unset.
            if ("00".equals(cardtype)) {
                if ("".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("022");
                } else {
                    unionPayBean.setPosEntryModeCode("021");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(debitCardNoField2);
                unionPayBean.setTerminalAbility("0");
                unionPayBean.setCardConditionCode("0");
            } else if ("01".equals(cardtype)) {
                if ("".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("052");
                } else {
                    unionPayBean.setPosEntryModeCode("051");
                    unionPayBean.setPin(pin);
                }
                unionPayBean.setPan(debitCardNoField2);
                unionPayBean.setDateExpiration(validity);
                unionPayBean.setCardSequenceNumber(panSerial);
                unionPayBean.setICSystemRelated(field55);
                unionPayBean.setTerminalAbility("5");
                unionPayBean.setCardConditionCode("0");
            } else if ("02".equals(cardtype)) {
                if ("".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("072");
                } else {
                    unionPayBean.setPosEntryModeCode("071");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(debitCardNoField2);
                unionPayBean.setDateExpiration(validity);
                unionPayBean.setCardSequenceNumber(panSerial);
                unionPayBean.setICSystemRelated(field55);
                unionPayBean.setTerminalAbility("6");
                unionPayBean.setCardConditionCode("0");
            }
            unionPayBean.setPosConditionCode("00");
            unionPayBean.setTrack2(track2);
            unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());
            unionPayBean.setCardAcceptorId(pos.getShopNo());
            unionPayBean.setCurrencyCode("156");
            unionPayBean.setNoUse47(bankCustomerNo);

            // vipFlag goes into the cardholder currency field here; buildTradeData sets nothing in
            // that field.
            unionPayBean.setCurrencyCodeCardholder(vipFlag);
            unionPayBean.setMsgTypeCode("22");

            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01 ");
            extendPayBean.setUnionPayBean(unionPayBean);

            toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ), extendPayBean, debitCardNoField2);
        } catch (Exception e) {
            e.printStackTrace();
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
        }

    }

    /**
     * Builds the same purchase bean as buildTradeDataToElecSignPage, then encodes it with
     * PosMessageEncoder and converts the bytes to a hex string. It reads myExtra, so
     * updateSysNoToPOS must have set that first.
     */
    private void buildTradeData(TransType transType) {
        try {
            if (inputPwdCount == 1) {
                amountYuan = amount;
                amount = Utils.formatAmount(amount);
            }
            identifier = pos.getIdentifier();
            extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(transType);

            unionPayBean.setMti("0200");
            unionPayBean.setProcessCode("000000");
            unionPayBean.setAmount(amount);

            unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
            if ("00".equals(cardtype)) {
                if ("".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("022");
                } else {
                    unionPayBean.setPosEntryModeCode("021");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
            } else if ("01".equals(cardtype)) {
                if ("".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("052");
                } else {
                    unionPayBean.setPosEntryModeCode("051");
                    unionPayBean.setPin(pin);
                }
                unionPayBean.setPan(debitCardNoField2);
                unionPayBean.setDateExpiration(validity);
                unionPayBean.setCardSequenceNumber(panSerial);
                unionPayBean.setICSystemRelated(field55);
                unionPayBean.setTerminalAbility("5");
                unionPayBean.setCardConditionCode("0");
            } else if ("02".equals(cardtype)) {
                if ("".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("072");
                } else {
                    unionPayBean.setPosEntryModeCode("071");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(debitCardNoField2);
                unionPayBean.setDateExpiration(validity);
                unionPayBean.setCardSequenceNumber(panSerial);
                unionPayBean.setICSystemRelated(field55);
                unionPayBean.setTerminalAbility("6");
                unionPayBean.setCardConditionCode("0");
            }
            unionPayBean.setPosConditionCode("00");
            unionPayBean.setTrack2(track2);
            unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());
            unionPayBean.setCardAcceptorId(pos.getShopNo());
            unionPayBean.setCurrencyCode("156");
            unionPayBean.setNoUse47(bankCustomerNo);
            unionPayBean.setMsgTypeCode("22");

            unionPayBean.setBatchNo(batchNo);
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01 ");
            extendPayBean.setUnionPayBean(unionPayBean);

            String tradeDataContent = Utils.getGson().toJson(extendPayBean);


            // Passing this lets the encoder call generateMacWithPos, which needs deviceApi; a
            // failure there throws into the catch below.
            byte[] encodedMsg = PosMessageEncoder.encoding(extendPayBean, this);

            String mobileData = ISO8583Utile.bytesToHexString(encodedMsg);

            Log.i("", "testLocation:latitude=" + myExtra.getLatitude()
                    + ", longitude=" + myExtra.getLongitude()
                    + ", cityCode=" + myExtra.getCityCode()
                    + ", ipAddress=" + myExtra.getIp());


            String con = myExtra.getPosCati() + batchNo
                    + systemTrackingNumber;



        } catch (Exception e) {
            e.printStackTrace();
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
        }

    }

    /**
     * Parses a JSON response into HttpClientBean. A code of "00" means the hex mobileData is
     * decoded, with this passed to the decoder, and the ISO response code picks the message. Any
     * other code either shows the forced-offline dialog or reports the server message.
     */
    private void handleResult(String responseBody) {

        try {
            httpClientBean = Utils.getGson().fromJson(responseBody, HttpClientBean.class);
            String code = httpClientBean.getCode();
            Log.i(TAG, "交易结果，code=" + code);
            if ("00".equals(code)) {

                byte[] posResponseByteCache = Utils.hexString2ByteArray(httpClientBean.getMobileData());
                UnionPayBean unionPayBean = PosMessageDecoder.decoding(posResponseByteCache, this);

                Log.i(TAG, "交易结果，responseCode=" + unionPayBean.getResponseCode());
                // Response code "00" stores the decoded bean in extendPayBean and reports success.
                // "77" first marks the POS out of date, then reports the re-sign-in message. "51",
                // "55" and "75" each have their own message, and all other codes, including "99",
                // "33" and "54", report the generic failure.
                if (unionPayBean != null && "00".equals(unionPayBean.getResponseCode().toString())) {
                    extendPayBean.setUnionPayBean(unionPayBean);

                    dateSettlement = unionPayBean.getDateSettlement();
                    dateSettlement = dateSettlement == null ? "1111" : dateSettlement;

                    retrievalReferenceNumber = unionPayBean.getRetrievalReferenceNumber();
                    retrievalReferenceNumber = retrievalReferenceNumber == null ? "203671381757" : retrievalReferenceNumber;

                    UnionPayBean posUniunPayScope = new UnionPayBean();
                    posUniunPayScope.setDateSettlement(dateSettlement);
                    posUniunPayScope.setRetrievalReferenceNumber(retrievalReferenceNumber);

                    posUniunPayScope.setDateLocalTransaction(unionPayBean.getDateLocalTransaction());
                    posUniunPayScope.setTimeLocalTransaction(unionPayBean.getTimeLocalTransaction());
                    posUniunPayScope.setCardAcceptorTerminalId(unionPayBean.getCardAcceptorTerminalId());
                    posUniunPayScope.setCardAcceptorId(unionPayBean.getCardAcceptorId());
                    posUniunPayScope.setAmount(unionPayBean.getAmount());
                    posUniunPayScope.setPan(unionPayBean.getPan());

                    toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ), null, null);
                } else if (unionPayBean != null && "77".equals(unionPayBean.getResponseCode().toString())) {
                    toSetOutofDate();

                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_resignin), null, null);
                } else if (unionPayBean != null && "51".equals(unionPayBean.getResponseCode().toString())) {
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_no_money), null, null);
                } else if (unionPayBean != null && "55".equals(unionPayBean.getResponseCode().toString())) {
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_error_pwd), null, null);
                } else if (unionPayBean != null && "99".equals(unionPayBean.getResponseCode().toString())) {
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
                } else if (unionPayBean != null && "75".equals(unionPayBean.getResponseCode().toString())) {
                    toPayInterface.toPay(false, "01",
                            context.getString(R.string.to_pay_fail_error_pwd_too_much), null, null);
                } else if (unionPayBean != null && "33".equals(unionPayBean.getResponseCode().toString())) {
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
                } else if (unionPayBean != null && "54".equals(unionPayBean.getResponseCode().toString())) {
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
                } else {
                    toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
                }

            } else {
                // When Utils.isForceQuit accepts the trimmed code, the forced-offline dialog is
                // shown and no toPay callback is made.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(context, code);
                } else {
                    String msg = httpClientBean.getMsg();
                    String msgshow = context.getString(R.string.to_pay_fail);
                    // A non-empty server message replaces the default failure text.
                    if (!"".equals(msg)) {
                        msgshow = msg;
                    }
                    toPayInterface.toPay(false, "01", msgshow, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
        }

    }

    /**
     * Runs on a worker thread. A connected device is cancelled and then disconnected, and only the
     * delegate's onDisconnectedDevice forwards closeDev to the caller. With no DeviceApi or no
     * connection, toPayInterface.closeDev is called directly.
     */
    private void closeDev() {

        new Thread() {
            @Override
            public void run() {
                if (deviceApi != null) {
                    if (deviceApi.isConnected()) {
                        deviceApi.cancel();
                        deviceApi.disconnectDevice();
                    } else {
                        toPayInterface.closeDev();
                    }
                } else {
                    toPayInterface.closeDev();
                }
            }
        }.start();
    }

    /**
     * Marks every POS of the current user and merchant as not connected. If that returns true, it
     * finds this POS by the identifier saved during bean building, sets isInitial to 0 and saves
     * it as out of date.
     */
    private void toSetOutofDate() {
        Pos posObj = new Pos();
        boolean b = posObj
                .setAllNotConnect(context, SaveInfoUtil.getUserId(context),
                        SaveInfoUtil.getMerchantCode(context));

        if (b) {
            Pos myPos;
            myPos = posObj.queryLandiPosByIdentifier(context, SaveInfoUtil.getUserId(context),
                    SaveInfoUtil.getMerchantCode(context), identifier);
            myPos.setUsername(SaveInfoUtil.getUserId(context));
            myPos.setIsInitial(0);
            myPos.updatePosSetOutOfDate(context);
        }

    }

    private ExtendPayBean extendPayBean;
    /**
     * Passed to toPayInputPwdTip and checked by both builders; the amount is reformatted only
     * while it is 1.
     */
    private int inputPwdCount = 1;
    private String cardtype;

    private String retrievalReferenceNumber, dateSettlement;


    private String buyCount;
    private MyExtra myExtra;
    private HttpClientBean httpClientBean;
    private String identifier;

    /**
     * Turns the hex input into bytes, asks the device for a MAC under main key index 0, and
     * returns it upper-cased; the mac field also keeps the result.
     */
    @Override
    public String generateMacWithPos(String str) {
        mac = null;
        byte[] bval = Utils.hexString2ByteArray(str);
        mac = deviceApi.getMacWithMKIndex(0, bval);
        mac = mac.toUpperCase();
        return mac;
    }

    private String mac;
    /**
     * "" means no PIN; otherwise this is an upper-case pin block, either from the card map or from
     * getEncPinblock.
     */
    private String pin;
}
