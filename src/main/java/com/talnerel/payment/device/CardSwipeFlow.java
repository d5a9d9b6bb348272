/*
 * Runs one card read for a purchase on a card reader and turns the card data and PIN into a
 * purchase request for the caller. Callers store inputs with initForPurchase or initForRead on the
 * shared singleton and then call requestSwipe. DeviceConnector returns a DeviceController, the
 * read runs on a ThreadManager worker, and the reader reports back through the DeviceCallback
 * methods. Card data from onCardInfo is held in fields until onNotify delivers the PIN, and PIN
 * pad results arrive over EventBus in between. Fields persist from run to run until overwritten;
 * the callbacks are cleared when a flow ends.
 */
package com.talnerel.payment.device;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.common.event.PinPadMessageEvent;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.DoneCallback;
import com.talnerel.payment.callback.TransCallback;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.ConfigStore;
import com.talnerel.payment.data.util.ParamUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 刷卡流程抽取
 */
public class CardSwipeFlow implements DeviceCallback {
    private static final String TAG = "s";

    /**
     * Kept as the application context, because this singleton outlives any screen that starts a
     * swipe.
     */
    private Context context;
    /**
     * Controller handed back by DeviceConnector and passed back into each later connect call. It
     * is null until the first connection completes, and it serves the PIN request and PIN
     * encryption.
     */
    private DeviceController device;
    private DevInfo devInfo;

    /**
     * Purchase inputs set by initForPurchase and copied into the request by buildPurchaseMessage.
     */
    private String cardholderCurrency;
    private String terminalId;
    private String acceptorId;
    private String field47;
    private String amount;
    private String pin;
    private String field46;
    /**
     * Card data captured in onCardInfo and read when the PIN arrives. These fields keep the
     * previous card's values until a new card replaces them.
     */
    private String pan;
    private String track2;
    private String expiryDate;
    private String sequenceNo;
    private String icData;
    private CardType cardType;
    private MyExtra location;
    /**
     * These two callbacks decide whom onFlowEnd notifies. Once clearCallbacks sets them to null,
     * the status and error handlers return early and late device events are dropped.
     */
    private TransCallback payCallback;
    private DoneCallback readCallback;
    private ExtendPayBean payBean;

    /**
     * Lazy holder: the instance is created when SwipeFlowHolder is first loaded, which the JVM
     * does once, so every caller shares one flow and its fields.
     */
    public static CardSwipeFlow getInstance() {
        return SwipeFlowHolder.INSTANCE;
    }

    private static class SwipeFlowHolder {
        private static final CardSwipeFlow INSTANCE = new CardSwipeFlow();
    }

    /**
     * Prepares a read-only run, so onFlowEnd notifies readCallback. The purchase fields and
     * payCallback keep whatever they held before.
     */
    public CardSwipeFlow initForRead(Context context, DevInfo devInfo, DoneCallback callback) {
        this.context = context.getApplicationContext();
        this.devInfo = devInfo;
        this.readCallback = callback;
        return this;
    }

    /**
     * Stores every input that the purchase message needs. The card fields are not set here; the
     * read fills them in later.
     */
    public CardSwipeFlow initForPurchase(Context context, DevInfo devInfo,
                                         String cardholderCurrency, String terminalId, String acceptorId,
                                         String field47, String amount, String field46,MyExtra location, TransCallback callback) {

        // payCallback set here is required by message building, which calls it without a null
        // check; card insertion and card info skip it once it is cleared.
        this.context = context.getApplicationContext();
        this.devInfo = devInfo;
        this.cardholderCurrency = cardholderCurrency;
        this.terminalId = terminalId;
        this.acceptorId = acceptorId;
        this.field47 = field47;
        this.payCallback = callback;
        this.amount = amount;
        this.field46 = field46;
        this.location=location;
        return this;
    }

    public void requestSwipe() {
        // devInfo must already be set by an init call. The current controller, null before the
        // first connection, is handed to the connector, and onSwipeDeviceReady starts the read
        // once a controller is ready.
        DeviceConnector.connect(context, devInfo.getName(), this.device, this, this::onSwipeDeviceReady);
    }

    public void requestCancelSwipe() {
        // Uses the same connect path as requestSwipe, but the ready handler cancels the reader and
        // disconnects it instead of reading.
        DeviceConnector.connect(context, devInfo.getName(), this.device, this, this::onCancelDeviceReady);
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onConnect() {

    }

    /**
     * Subscribes to PIN pad events for the rest of the read and reports status 2; the guard avoids
     * a second registration, which EventBus rejects. The subscription is removed after the message
     * is built.
     */
    @Override
    public void onCardInsert() {
        //监听密码框输入状态
        if(!EventBus.getDefault().isRegistered( this))
        EventBus.getDefault().register( this);
        if (payCallback != null) payCallback.onStatus(2);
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
        // Device status reports reach the caller only as failed results, with msg as the text.
        if (payCallback == null) {
            return;
        }
        payCallback.onResult(false, msg, null, null);
    }

    @Override
    public void onCardInfo(CardType cardType, String maskedPAN, String expiryDate, String sequenceNo,String iccData, String track2) {
        this.cardType = cardType;
        this.pan = maskedPAN;
        this.expiryDate = expiryDate;
        this.sequenceNo = sequenceNo;
        this.icData = iccData;
        this.track2 = track2;
        try {
            // A parse failure of the ICC data is only logged. The flow goes on, and icData still
            // holds the raw string.
            ParamUtils.parse(iccData);
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, e.getMessage());
        }

        //初始化红包标识
        ConfigStore.getInstance().put("hongbao_enable",false);

        // The flag was just reset for this card, so an earlier card cannot leave it set. It
        // becomes true only if the activity switch is present and true, amount support is true,
        // and the card is NFC.
        if(ConfigStore.getInstance().get("hongbao_activity_enable")!=null&&(Boolean)ConfigStore.getInstance().get("hongbao_activity_enable")){
            if((Boolean)ConfigStore.getInstance().get("hongbao_support_amount")){
                if(cardType==CardType.NFC_CARD){
                    ConfigStore.getInstance().put("hongbao_enable",true);
                }
            }
        }

        // The status is reported before the PIN is requested. The PIN then arrives through
        // onNotify. A card that comes after the flow ended is dropped here.
        if (payCallback == null) {
            return;
        }
        payCallback.onStatus(1);
        device.getPin();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(String str) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFlowEnd() {
        // readCallback takes precedence: when both callbacks are set, only readCallback gets
        // onFinish. Both are then cleared so that later events are ignored.
        if (readCallback == null && payCallback != null) {
            payCallback.onFinish();
        }else if(readCallback != null){
            readCallback.onFinish();
        }
        clearCallbacks();
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备刷卡流程结束                                 ******");
        LogUtils.error(TAG, "*********************************************************************************************");
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onNotify(String pin) {
        // The reader returns this value after encryption. It goes into the message, while the
        // debug log below masks it, and track2 too.
        this.pin = pin;
        // 打印刷卡后获取到的数据
        StringBuilder builder = new StringBuilder();
        builder.append("卡类型:" + cardType + "\n");
        builder.append("主账号:" + pan + "\n");
        builder.append("卡有效期:" + expiryDate + "\n");
        builder.append("磁道二信息:***\n");
        builder.append("卡片序列号:" + sequenceNo + "\n");
        builder.append("IC卡数据:" + icData + "\n");
        builder.append("卡密码:***\n");
        LogUtils.debug(TAG, builder.toString());
        // A PURCHASE message is built from the stored card fields and this PIN.
        buildPurchaseMessage(TransType.PURCHASE);
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onWarn(String msg) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onRetry() {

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

    }

    @Override
    public void saveBatchNoAndSerial(String batchNo, String serial) {

    }

    @Override
    public void setBatchInfo(String batchNo, String serial) {

    }

    @Override
    public void onErrorDetail(String s, String s1) {
        LogUtils.verbose(TAG, s + s1);
    }

    @Override
    public void onCode(int state, String msg) {
        LogUtils.verbose(TAG, "读卡失败：" + msg);
        if (payCallback == null) {
            return;
        }
        payCallback.onResult(false, msg, null, null);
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

    private void onSwipeDeviceReady(DeviceController controller) {
        startSwipe(controller);
    }

    private void onCancelDeviceReady(DeviceController controller) {
        cancelAndDisconnect(controller);
    }


    private void readCardAsync(DeviceController controller) {
        // Runs on the worker thread submitted by startSwipe. The amount goes to the reader
        // unformatted.
        controller.readCard(amount);
    }

    private void clearCallbacks() {
        // Both fields end up null whatever the checks find.
        if (payCallback != null) {
            payCallback = null;
        }
        if (readCallback != null) {
            readCallback = null;
        }
    }

    private void cancelAndDisconnect(DeviceController controller) {
        // Stored so that later connect calls get this controller.
        this.device = controller;
        device.cancel();
        device.disconnect();
    }

    private void startSwipe(DeviceController controller) {
        this.device = controller;
        LogUtils.error(TAG, "*********************************************************************************************");
        LogUtils.error(TAG, "*******                              设备刷卡流程开始                                 ******");
        LogUtils.error(TAG, "*********************************************************************************************");
        // The read goes to the shared executor, so startSwipe returns at once and card events
        // arrive later through the callbacks.
        ThreadManager.getInstance().getExecutor().submit(() -> readCardAsync(controller));
    }

    /**
     * 组装交易报文
     */
    private void buildPurchaseMessage(TransType transType) {
        try {
            LogUtils.debug(TAG, "开始组装消费报文");
            // Only this local copy is formatted; the amount field keeps the caller's form.
            String amountStr = CardDataUtils.formatAmount(amount);
            payBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            payBean.setTransType(transType);
            unionPayBean.setMti("0200");
            unionPayBean.setProcessCode("000000");
            unionPayBean.setAmount(amountStr);
            // Each card type sets its own entry-mode code. The all-F PIN value picks the code
            // ending in 2 and sets no PIN; any other value picks the code ending in 1 and adds the
            // PIN and security control info. Only IC and NFC add expiry, sequence number and ICC
            // data, and MC sets no PIN capture code. A card type outside these three gets no card
            // fields apart from track2.
            if (cardType == CardType.MC_CARD) {
                if ("FFFFFFFFFFFFFFFF".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("022");
                } else {
                    unionPayBean.setPosEntryModeCode("021");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(pan);
                unionPayBean.setTerminalAbility("0");
                unionPayBean.setCardConditionCode("0");
            } else if (cardType == CardType.IC_CARD) {
                if ("FFFFFFFFFFFFFFFF".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("052");
                } else {
                    unionPayBean.setPosEntryModeCode("051");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(pan);
                unionPayBean.setDateExpiration(expiryDate);
                unionPayBean.setCardSequenceNumber(sequenceNo);
                unionPayBean.setICSystemRelated(icData);
                unionPayBean.setTerminalAbility("5");
                unionPayBean.setCardConditionCode("0");
            } else if (cardType == CardType.NFC_CARD) {
                if ("FFFFFFFFFFFFFFFF".equals(pin)) {
                    unionPayBean.setPosEntryModeCode("072");
                } else {
                    unionPayBean.setPosEntryModeCode("071");
                    unionPayBean.setPosPinCaptureCode("12");
                    unionPayBean.setPin(pin);
                    unionPayBean.setSecurityControlInfo("2000000000000000");
                }
                unionPayBean.setPan(pan);
                unionPayBean.setDateExpiration(expiryDate);
                unionPayBean.setCardSequenceNumber(sequenceNo);
                unionPayBean.setICSystemRelated(icData);
                unionPayBean.setTerminalAbility("6");
                unionPayBean.setCardConditionCode("0");
            }
            // The fields from here on are set for every card type.
            unionPayBean.setPosConditionCode("00");

            unionPayBean.setTrack2(track2);
            unionPayBean.setCardAcceptorTerminalId(terminalId);
            unionPayBean.setCardAcceptorId(acceptorId);
            unionPayBean.setCurrencyCode("156");
            unionPayBean.setNoUse46(field46);
            unionPayBean.setNoUse47(field47);
            unionPayBean.setCurrencyCodeCardholder(cardholderCurrency);
            unionPayBean.setMsgTypeCode("22");
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01");
            // Location is optional. When present it is written as LL: plus longitude, comma,
            // latitude; for example, longitude 116.4 and latitude 39.9 give LL:116.4,39.9.
            if(location!=null){
                unionPayBean.setCustomField632("LL:"+location.getLongitude()+","+location.getLatitude());
            }

            payBean.setUnionPayBean(unionPayBean);

            // Handing over the bean and PAN ends the purchase. The callbacks are cleared and the
            // PIN pad subscription is removed, so later device events and PIN pad messages no
            // longer reach the caller.
            payCallback.onResult(true, "传递报文数据", payBean, pan);
            clearCallbacks();
            EventBus.getDefault().unregister( this);
            LogUtils.error(TAG, "*********************************************************************************************");
            LogUtils.error(TAG, "*******                              设备刷卡流程结束                                 ******");
            LogUtils.error(TAG, "*********************************************************************************************");
        } catch (Exception e) {
            LogUtils.verbose(TAG, "组装交易报文异常" + Log.getStackTraceString(e));
            // Any exception while building is reported as a failed result with a generic message,
            // including one thrown by the callback itself.
            payCallback.onResult(false, context.getString(R.string.to_pay_exception), null, null);
        }
    }

    /**
     * 接受密码框输入状态
     * @param pinPadMessageEvent 密码框事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PinPadMessageEvent pinPadMessageEvent) {
        // The BACKGROUND thread mode keeps this handler off the poster's thread. On confirmation
        // the reader encrypts the entered PIN, and the result comes back through onNotify.
        // Otherwise the flow treats it as a cancel: onStatus reports a failed result to
        // payCallback.
        if(pinPadMessageEvent.isConfirmed()){
            device.encryptPin(pinPadMessageEvent.getPin());
        }else{
            onStatus(1, context.getString(R.string.cancel_transaction));
        }
    }
}
