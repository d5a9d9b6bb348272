/*
 * Drives a card reader through a singleton that turns each controller request into an SDK call and
 * forwards the outcome to a `DeviceCallback`. `attach` must come first, then `init`, because every
 * other method uses `callback` and `mpos`. Most work is asynchronous: a method starts one SDK call
 * and returns, and the listener reports the result later. `addAid` and `addPubKey` load their
 * tables one entry per call, sharing `aidIndex`. `readCard` fills card fields that are not
 * declared in this class; `getPin` later hands on the pinblock that `readCard` stored.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.seltarix.mpos.sdk.app.shdj.Impl.SHDJMposImpl;
import com.seltarix.mpos.sdk.app.shdj.Impl.TransType;
import com.seltarix.mpos.sdk.app.shdj.bean.BaseCardDataResp;
import com.seltarix.mpos.sdk.app.shdj.bean.CalcMacResp;
import com.seltarix.mpos.sdk.app.shdj.bean.CardType;
import com.seltarix.mpos.sdk.app.shdj.bean.ICCardDataResp;
import com.seltarix.mpos.sdk.app.shdj.bean.MagneticCardDataResp;
import com.seltarix.mpos.sdk.app.shdj.listener.AddAidListener;
import com.seltarix.mpos.sdk.app.shdj.listener.AddPublicKeyListener;
import com.seltarix.mpos.sdk.app.shdj.listener.ClearPublickeyListListener;
import com.seltarix.mpos.sdk.app.shdj.listener.ConnectListener;
import com.seltarix.mpos.sdk.app.shdj.listener.DisConnectListener;
import com.seltarix.mpos.sdk.app.shdj.listener.GetDeviceSnListener;
import com.seltarix.mpos.sdk.app.shdj.listener.GetUserDataListener;
import com.seltarix.mpos.sdk.app.shdj.listener.LoadMasterKeyListener;
import com.seltarix.mpos.sdk.app.shdj.listener.ReadCardListener;
import com.seltarix.mpos.sdk.app.shdj.listener.SetUserDataListener;
import com.seltarix.mpos.sdk.app.shdj.listener.UpdateWorkKeyListener;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.emv.EmvCommands;
import com.talnerel.base.util.LogUtils;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;

@SuppressWarnings("all")
public class ShdjMposManager extends BaseManager implements DeviceController {

    private static final String TAG = "q";

    private Context context;
    private DeviceCallback callback;
    private SHDJMposImpl mpos;
    /**
     * Set by `writeBatchNoAndSerailNo` before the device write, then reported back through
     * `setBatchInfo` once the write succeeds.
     */
    private String batchNo;
    private String nextSerialNo;
    /**
     * Filled by `loadPinAndMacKey`. Each holds 24 characters cut from the combined key string.
     */
    private String pinKey;
    private String macKey;
    /**
     * 添加AID和公钥时的索引
     */
    private int aidIndex = 0;

    /**
     * The nested holder class creates the instance the first time this method reads it. The JVM's
     * class initialisation makes that creation happen once, with no explicit locking.
     */
    public static ShdjMposManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * Builds log lines such as `desc[code | msg]` from an SDK error code and message.
     */
    private void logError(String desc, int code, String sMsg) {
        LogUtils.verbose(TAG, desc + "[" + code + " | " + sMsg + "]");
    }

    /**
     * Must run before `init` and every device call. Each listener reads `callback` at the moment
     * it fires, so attaching again redirects results that are still pending.
     */
    public ShdjMposManager attach(Context context, DeviceCallback callback) {
        this.context = context;
        this.callback = callback;
        return this;
    }

    @Override
    public void init() {
        // Every other method dereferences `mpos`, so calling any of them before this one throws a
        // NullPointerException.
        mpos = SHDJMposImpl.getInstance(context);
    }

    @Override
    public void connect(DevInfo devInfo) {
        // Passes 30 as the SDK's connect timeout argument along with the device id. The outcome
        // arrives later, through `onSuccess` or `onFinish`.
        mpos.connect(30, devInfo.getId(), new ConnectListener() {
            @Override
            public void connectSucc() {
                //2.连接成功后回调
                callback.onSuccess();
            }

            @Override
            public void onError(int i, String s) {
                //2.连接失败后回调
                logError("\u8fde\u63a5\u9519\u8bef", i, s);
                callback.onFinish();
            }
        });
    }

    @Override
    public void getSn() {
        mpos.getDeviceSn(new GetDeviceSnListener() {
            @Override
            public void getDeviceSnSucc(String s) {
                callback.onMessage(s);
            }

            @Override
            public void onError(int i, String s) {
                logError("\u83b7\u53d6Sn\u9519\u8bef", i, s);
                callback.onTimeout();
            }
        });
    }

    @Override
    public void readBatchNoAndSerailNo() {
        mpos.getUserData(new GetUserDataListener() {
            @Override
            public void getUserDataSucc(String s, String s1) {
                // The listener's two values are passed to the callback in reverse order: the
                // second value comes first.
                callback.saveBatchNoAndSerial(s1, s);
            }

            @Override
            public void onError(int i, String s) {
                logError("\u8bfb\u53d6\u6279\u6b21\u6d41\u6c34\u9519\u8bef", i, s);
                callback.onReadStacktraceFailed();
            }
        });
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String nextSerailNo) {
        try {
            // The fields hold the incremented number, while the device receives the string
            // unchanged. For example, "41" is written to the device, and "42", formatted by
            // `formatSerialNo`, is later reported through `setBatchInfo`. Non-numeric input throws
            // before `setUserData` is reached. The catch block swallows that exception, so no
            // callback fires at all.
            this.nextSerialNo = CardDataUtils.formatSerialNo(Integer.parseInt(nextSerailNo) + 1);
            this.batchNo = batchNo;
            mpos.setUserData(nextSerailNo, batchNo, new SetUserDataListener() {
                @Override
                public void setUserDataSucc() {
                    callback.setBatchInfo(ShdjMposManager.this.batchNo, ShdjMposManager.this.nextSerialNo);
                }

                @Override
                public void onError(int i, String s) {
                    logError("\u66f4\u65b0\u6279\u6b21\u6d41\u6c34\u9519\u8bef", i, s);
                    callback.onUpdateSystemNoFailed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMasterKey(String masterKey) {
        // Touches no device. It only reports that the master key is loaded.
        callback.onMasterKeyLoaded();
    }

    @Override
    public void loadMainKey(String masterKey) {
        mpos.loadMasterKey(masterKey, new LoadMasterKeyListener() {
            @Override
            public void onLoadMasterKeySucc() {
                callback.onCancel();
            }

            @Override
            public void onError(int i, String s) {
                logError("\u6ce8\u5165\u4e3b\u5bc6\u94a5\u9519\u8bef", i, s);
                callback.onCardRead();
            }
        });
    }

    @Override
    public void loadPinAndMacKey(String pinAndMacKey) {
        // Requires at least 48 characters; a shorter string throws StringIndexOutOfBoundsException
        // here, and nothing catches it. A 48-character key is split into two 24-character halves:
        // the first becomes the PIN key and the second the MAC key.
        pinKey = pinAndMacKey.substring(0,24);
        macKey = pinAndMacKey.substring(24,48);
        mpos.updateWorkKey(pinKey,macKey,new UpdateWorkKeyListener(){
            @Override
            public void updateWorkKeySucc() {
                callback.onLoad();
            }

            @Override
            public void onError(int i, String s) {
                logError("\u6ce8\u5165\u5de5\u4f5c\u5bc6\u94a5\u9519\u8bef\uff1a", i, s);
                callback.onPinEntry();
            }
        });
    }

    @Override
    public void loadPinKey(String pinKey, String ksn) {
    }

    @Override
    public void loadMacKey(String macKey, String ksn) {
    }

    @Override
    public void encryptPin(String panData) {
    }

    @Override
    public void getPin() {
        // Sends the pinblock that the last successful `readCard` stored, or the all-F default it
        // substitutes when the SDK returned none.
        callback.onNotify(mPinValue);
    }

    @Override
    @SuppressWarnings("all")
    public String generateMac(String macData) {
        // Unlike the other device calls, `calcMAC` returns its result synchronously. The method
        // returns null in two cases: when the response is null, which fires no callback, and when
        // the MAC is empty, which fires `onFailure`.
        String mac = null;
        CalcMacResp resp = mpos.calcMAC(macData);
        if (null != resp) {
            mac = resp.getMac();
            if (!TextUtils.isEmpty(mac)) {
                mac = mac.toUpperCase();
            } else {
                logError("\u8ba1\u7b97Mac\u9519\u8bef\uff1a", resp.getErrCode(), resp.getsErrMsg());
                callback.onFailure(resp.getsErrMsg());
            }
        }
        return mac;
    }

    @Override
    public void disconnect() {
        // Both branches end with `onFlowEnd` followed by `quit`. If the Bluetooth disconnect
        // fails, only the error is logged, and `quit` is not called.
        if (mpos.isConnected()) {
            mpos.disConnectBth(new DisConnectListener() {
                @Override
                public void disConnectSucc() {
                    callback.onFlowEnd();
                    mpos.quit();
                }

                @Override
                public void onError(int i, String s) {
                    logError("\u65ad\u5f00\u9519\u8bef", i, s);
                }
            });
        } else {
            callback.onFlowEnd();
            mpos.quit();
        }
    }

    @Override
    public boolean isConnect() {
        return mpos.isConnected();
    }

    @Override
    public void addAid() {
        // Sends one AID per call. On success the next call starts from inside the listener, so the
        // whole table loads as a chain of callbacks. With three entries, for example, it sends
        // indexes 0, 1 and 2, then resets to 0 and calls `onRetry`. On error the index stays at
        // the failed entry, so calling this method again resumes there. An empty table throws
        // ArrayIndexOutOfBoundsException at index 0.
        byte[] aids = CryptoUtils.hexToBytes(EmvCommands.aidConfigs[aidIndex]);
        mpos.addAid(aids, new AddAidListener() {
            @Override
            public void addAidSucc() {
                aidIndex++;
                if (aidIndex >= EmvCommands.aidConfigs.length) {
                    aidIndex = 0;
                    callback.onRetry();
                } else {
                    addAid();
                }
            }

            @Override
            public void onError(int i, String s) {
                logError("\u6dfb\u52a0AID\u9519\u8bef\uff1a", i, s);
                callback.onBegin();
            }
        });

    }

    @Override
    public void cancel() {
    }

    @Override
    public void clearPubKey() {
        mpos.clearPublickeyList(new ClearPublickeyListListener() {
            @Override
            public void clearPublickeyListSucc() {
                callback.onRelease();
            }

            @Override
            public void onError(int i, String s) {
                logError("\u6e05\u9664RID\u9519\u8bef\uff1a", i, s);
                callback.onSkip();
            }
        });
    }

    @Override
    public void addPubKey() {
        // Loads the CAPK table the same way `addAid` loads AIDs, using the same `aidIndex`. Both
        // chains reset the index to 0 only when they finish, so running one while the other is
        // unfinished would start from the wrong entry.
        byte[] capks = CryptoUtils.hexToBytes(EmvCommands.capkKeys[aidIndex]);
        mpos.addPublicKey(capks, new AddPublicKeyListener() {
            @Override
            public void addPublicKeySucc() {
                aidIndex++;
                if (aidIndex >= EmvCommands.capkKeys.length) {
                    aidIndex = 0;
                    callback.onConnect();
                } else {
                    addPubKey();
                }
            }

            @Override
            public void onError(int i, String s) {
                logError("\u6e05\u9664RID\u9519\u8bef\uff1a", i, s);
                callback.onPrint();
            }
        });

    }

    @Override
    public void readCard(String aomont) {
        // A non-numeric amount makes `parseDouble` throw before the SDK is called, and nothing
        // catches it. The other arguments are the SDK's consume transaction type and 30 as its
        // timeout argument.
        mpos.readCard(Double.parseDouble(aomont), TransType.CONSUME, 30, new ReadCardListener() {
            @Override
            public void readCardSucc(CardType cardType, BaseCardDataResp baseCardDataResp) {
                BaseCardDataResp cardDataResp = null;
                switch (cardType) {
                    case IC_TOUCH:
                    case IC_NO_TOUCH:
                        // Contact and contactless IC cards return the same response class.
                        // `mCardType` alone records which interface the card used.
                        ICCardDataResp icCardInfo = (ICCardDataResp) baseCardDataResp;
                        cardDataResp = icCardInfo;
                        mCardType = cardType == CardType.IC_TOUCH ? com.talnerel.payment.common.enums.CardType.IC_CARD : com.talnerel.payment.common.enums.CardType.NFC_CARD;
                        mExpDate = icCardInfo.getCardValid();
                        // 获取卡序列号
                        mCardSeqNo = icCardInfo.getCardSequenceNo();
                        mField55Data = icCardInfo.getRegion55();
                        mPan = cardDataResp.getCardNum();
                        mTrack2Data = cardDataResp.getCipher2Track();
                        break;
                    // Every card type other than the two IC types is cast to magnetic data. This
                    // branch clears the expiry date, card sequence number and field 55.
                    default:
                        MagneticCardDataResp magneticInfo = (MagneticCardDataResp) baseCardDataResp;
                        cardDataResp = magneticInfo;
                        mCardType = com.talnerel.payment.common.enums.CardType.MC_CARD;
                        mExpDate = null;
                        mCardSeqNo = null;
                        mField55Data = null;
                        mTrack2Data = cardDataResp.getCipher2Track();
                        mPan = cardDataResp.getCardNum();
                        break;
                }
                // sdk pinblock取值
                mPinValue = cardDataResp.getPinblock();
                if (TextUtils.isEmpty(mPinValue)) {
                    mPinValue = "FFFFFFFFFFFFFFFF";
                }
                // Applied to both branches, so track 2 is always formatted before it is reported.
                // Field 55 is uppercased only when present; it stays null for magnetic cards.
                mTrack2Data = CardDataUtils.formatTrack2(mTrack2Data);
                if (!TextUtils.isEmpty(mField55Data)) {
                    mField55Data = mField55Data.toUpperCase();
                }
                callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.verbose(TAG, "\u8bfb\u5361\u9519\u8bef\uff1a"+i+" - "+s);
                // The SDK's error code and message pass through unchanged, and none of the card
                // fields are updated.
                callback.onCode(i, s);
            }
        });

    }

    /**
     * Holds the single instance returned by `getInstance`. This class is loaded only when
     * `getInstance` first reads the field.
     */
    private static class ManagerHolder {
        private static final ShdjMposManager instance = new ShdjMposManager();
    }
}
