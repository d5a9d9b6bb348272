/*
 * Turns a card-read event into a purchase message. It keeps the card data from an NfcReadCardInfo
 * event and asks the view for a PIN. It then encrypts the PIN with a key taken from
 * NfcDeviceConfig and builds an ExtendPayBean, which it hands to the view for signing. The
 * constructor registers with the default EventBus and destroy unregisters, so each instance must
 * be destroyed. Calls must follow this order: setTransactionParams, then a card event that sets
 * cardInfo, then encryptPin, which reads cardInfo.
 */
package com.talnerel.wallet.module_nfc_pay.read_card;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.wallet.bean.NfcReadCardInfo;
import com.talnerel.wallet.module_nfc_pay.utils.DesUtils;
import com.talnerel.wallet.module_nfc_pay.utils.NfcDeviceConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NfcReadCardPresenterImpl implements NfcReadCardPresenter{
    private final Context context;
    private String tag = getClass().getName();
    private NfcReadCardView view;
    private NfcReadCardInfo cardInfo;
    private String amount;
    private String bankCustomerNo;
    private String field46;
    private MyExtra myExtra;
    /**
     * Holds either the all-F sentinel (no PIN) or the hex ciphertext of the PIN block.
     * buildPurchaseMessage branches on it.
     */
    private String pinCaptureCodeBlock;
    private String field40;

    public NfcReadCardPresenterImpl(Context context, NfcReadCardView view) {
        this.context = context;
        this.view = view;
        // EventBus throws on register if the class has no @Subscribe method, so onReceiveCardInfo
        // must keep its annotation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setTransactionParams(String bankCustomerNo, String amount, String field46, String field40, String vouchersNos, com.talnerel.http.entity.MyExtra myExtra) {
        this.bankCustomerNo = bankCustomerNo;
        this.amount = amount;
        this.field46 = field46;
        this.field40 = field40;
        this.myExtra = myExtra;
    }

    @Override
    public void destroy()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the view calls below can touch
     * widgets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCardInfo(NfcReadCardInfo cardInfo)
    {
        if (cardInfo == null)
        {
            LogUtils.debug(tag, "cardInfo == null");
            return;
        }
        this.cardInfo = cardInfo;
        // Each non-null event replaces the stored card and opens another PIN dialog.
        view.showPinDialog(cardInfo.getCardNo());
    }

    @Override
    public String encryptPin(String pinBlock) {
        String pinCaptureCode = pinBlock;
        if (!"FFFFFFFFFFFFFFFF".equals(pinBlock)) {
            // Builds the clear PIN block from the typed PIN and the card number read from the
            // card.
            String clearPinBlock = DesUtils.buildPinBlock(pinBlock, cardInfo.getCardNo());
            // 先解出主密钥，再用主密钥解出PIN密钥，最后加密PIN块
            String clearMasterKey = DesUtils.decryptHex(NfcDeviceConfig.masterKey, NfcDeviceConfig.transportKey(""));
            String clearPinKey = DesUtils.decryptHex(NfcDeviceConfig.pinKey, clearMasterKey);
            // encryptHex picks the cipher by key length. decryptHex returns hex, so a 16-byte PIN
            // key arrives as 32 hex characters and takes the triple-DES branch.
            pinCaptureCode = DesUtils.encryptHex(clearPinBlock, clearPinKey);
        }
        pinCaptureCodeBlock = pinCaptureCode;
        // The message is built and the view navigates before this method returns, so the activity
        // may already be finishing when the value comes back.
        buildPurchaseMessage(TransType.PURCHASE);
        return pinCaptureCodeBlock;
    }

    private void buildPurchaseMessage(TransType transType) {
        try {
            LogUtils.debug(tag, "开始组装消费报文");
            String value = CardDataUtils.formatAmount(amount);
            ExtendPayBean extendPayBean = new ExtendPayBean();
            UnionPayBean unionPayBean = new UnionPayBean();
            extendPayBean.setTransType(transType);//消费

            unionPayBean.setMti("0200");
            unionPayBean.setProcessCode("000000"); //消费
            unionPayBean.setAmount(value);
//        输入了密码时方式码是071，未输入密码（FFFFFFFFFFFFFFFF）时方式码是072
            if ("FFFFFFFFFFFFFFFF".equals(pinCaptureCodeBlock)) {
                unionPayBean.setPosEntryModeCode("072");
            } else {
                unionPayBean.setPosEntryModeCode("071");
                // PIN capture code, PIN data and security control info are set only when a real
                // PIN block exists.
                unionPayBean.setPosPinCaptureCode("12");
                unionPayBean.setPin(pinCaptureCodeBlock);
                unionPayBean.setSecurityControlInfo("");
            }

            // Every card field comes from the stored event. A null cardInfo here raises an
            // exception that the catch below only logs.
            unionPayBean.setPan(cardInfo.getCardNo());
            unionPayBean.setDateExpiration(cardInfo.getValidity());
            unionPayBean.setCardSequenceNumber(cardInfo.getPanSerial());
            unionPayBean.setICSystemRelated(cardInfo.getField55());
            unionPayBean.setTerminalAbility("6");
            unionPayBean.setCardConditionCode("0");
            unionPayBean.setPosConditionCode("00");
            unionPayBean.setTrack2(cardInfo.getTrack2());
            unionPayBean.setCardAcceptorTerminalId(NfcDeviceConfig.cardAcceptorTerminalId);
            unionPayBean.setCardAcceptorId(NfcDeviceConfig.cardAcceptorId);
            unionPayBean.setCurrencyCode("156");
            // 自定义域
            unionPayBean.setNoUse46(field46);
            // The bank customer number travels in field 47.
            unionPayBean.setNoUse47(bankCustomerNo);

            unionPayBean.setMsgTypeCode("22");
            unionPayBean.setNetMngInfoCode("001");
            unionPayBean.setOperator("01");

            if (myExtra != null) {
                // Sends location as "longitude,latitude", for example "121.5,31.2". The field is
                // left unset when no MyExtra was passed.
                unionPayBean.setCustomField632(""+myExtra.getLongitude()+"," +myExtra.getLatitude());
            }
            unionPayBean.setOrderNo(field40);

            extendPayBean.setUnionPayBean(unionPayBean);
            // Navigation is the last step that can fail inside the try. Any earlier exception
            // skips it, and the user stays on the read screen.
            view.navigateToElecSign(extendPayBean, cardInfo.getCardNo());

            LogUtils.error(tag, "*********************************************************************************************");
            LogUtils.error(tag, "");
            LogUtils.error(tag, "*********************************************************************************************");
        } catch (Exception e) {
            LogUtils.verbose(tag, "组装交易报文异常"+ Log.getStackTraceString(e));
        }
    }
}
