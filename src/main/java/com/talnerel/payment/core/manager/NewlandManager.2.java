/*
 * Drives a card reader through the SwiperController SDK and turns each asynchronous SDK result
 * into a call on the DeviceCallback presenter. init must run first to obtain the controller, and
 * setPresenter must supply the callback before any result arrives. connect opens the Bluetooth
 * channel that the other device calls use. readCard stores the card data in the inherited fields
 * such as mPan and mField55Data, and getPin later reads mPan and the stored amount, so a card read
 * must come before PIN entry. Public key loading chains one SDK call per entry in
 * EmvCommands.capkKeys and tracks its position in the keyIndex field.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.quadarix.shengdijiasdk.api.SwiperController;
import com.quadarix.shengdijiasdk.entity.BackCardData;
import com.quadarix.shengdijiasdk.entity.BatchSerialData;
import com.quadarix.shengdijiasdk.entity.DevChannel;
import com.quadarix.shengdijiasdk.entity.DeviceInfo;
import com.quadarix.shengdijiasdk.entity.InputPinParameter;
import com.quadarix.shengdijiasdk.entity.MPosDeviceInfo;
import com.quadarix.shengdijiasdk.entity.WaitCardType;
import com.quadarix.shengdijiasdk.listener.AddPubKeyListener;
import com.quadarix.shengdijiasdk.listener.CalcMacListener;
import com.quadarix.shengdijiasdk.listener.ClearPubKeysListener;
import com.quadarix.shengdijiasdk.listener.GetDeviceInfoListener;
import com.quadarix.shengdijiasdk.listener.GetUserDataListener;
import com.quadarix.shengdijiasdk.listener.InputPinListener;
import com.quadarix.shengdijiasdk.listener.LoadMacKeyListener;
import com.quadarix.shengdijiasdk.listener.LoadMasterKeyListener;
import com.quadarix.shengdijiasdk.listener.LoadPinKeyListener;
import com.quadarix.shengdijiasdk.listener.OpenDeviceListener;
import com.quadarix.shengdijiasdk.listener.SetUserDataListener;
import com.quadarix.shengdijiasdk.listener.WaitingCardListener;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.emv.EmvCommands;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.core.newland.NewlandUtils;
import com.talnerel.payment.data.util.CardDataUtils;
import com.zallalin.telephone.protocol.entity.NewReadCardType;
import com.teltalor.het.util.StringUtil;

/**
 * SwiperController 设备操作管理器
 */
public class NewlandManager extends BaseManager implements DeviceController {

    public final String TAG = NewlandManager.class.getSimpleName();
    /**
     * Receives every outcome, and each SDK success or error maps to one fixed presenter method, so
     * it must be set through setPresenter before any device call.
     */
    private DeviceCallback presenter;
    private static NewlandManager instance;
    private SwiperController swiperController;
    /**
     * Position in EmvCommands.capkKeys of the next key that addPubKey sends; it is reset to 0 once
     * the last key is accepted.
     */
    private int keyIndex = 0;
    private String batchNo;
    private String serialNo;
    /**
     * Amount as formatted by CardDataUtils.formatAmount in readCard, reused by getPin for the PIN
     * prompt.
     */
    private String amount;
    private Context context;//上下文
    /**
     * Filled by the calculateMac callback and read back by generateMac when it builds its return
     * value.
     */
    byte[] macData; //计算mac返回的mac数据

    public NewlandManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance; the context of the first call is kept and the argument
     * of any later call is ignored.
     */
    public static NewlandManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NewlandManager.class) {
                if (instance == null) {
                    instance = new NewlandManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void getSn() {
        // The serial arrives asynchronously: success passes the client SN to onMessage, and
        // failure calls onResume without the error code or message.
        swiperController.MposWP30getDeviceInfo(new GetDeviceInfoListener() {
            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo mPosDeviceInfo) {
                presenter.onMessage(mPosDeviceInfo.getClientSN());
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                presenter.onResume();
            }
        });
    }

    @Override
    public void init() {
        // The other methods dereference swiperController, so init must run before them; only
        // loadMacKey, loadPinKey and generateMac check it for null.
        swiperController = SwiperController.getInstance(context);
    }

    @Override
    public void disconnect() {
        // Closing is asynchronous; the presenter hears onFlowEnd only when the SDK reports that
        // the device is closed.
        swiperController.MposWP30closeDevice(() -> onDisconnected());
    }

    private void onDisconnected() {
        presenter.onFlowEnd();
    }

    @Override
    public boolean isConnect() {
        return swiperController.MposWP30isConnected();
    }

    @Override
    public void encryptPin(String pinBlock) {
    }

    @Override
    public void getPin() {
        // The PIN prompt uses mPan and amount from the last readCard, so a card must have been
        // read first.
        InputPinParameter parameter = new InputPinParameter();
        parameter.setCardNO(mPan);
        parameter.setAmount(amount);
        swiperController.MposWP30inputPin(parameter, new InputPinListener() {
            @Override
            public void onInputPinSucc(byte[] bs) {
                String pinBlock = NewlandUtils.toHexString(bs);
                // An empty pin block from the device is replaced by sixteen F characters before it
                // reaches onNotify.
                pinBlock = TextUtils.isEmpty(pinBlock) ? "FFFFFFFFFFFFFFFF" : pinBlock;
                presenter.onNotify(pinBlock);
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                presenter.onStatus(errorcode, errorMessage);
            }
        });
    }

    @Override
    public void readCard(String amount) {
        this.amount = CardDataUtils.formatAmount(amount);
        // Waits for any card type; on success the branches below copy the card data into the
        // inherited fields before they are reported.
        swiperController.MposWP30waitingCard(WaitCardType.ALL_CARD, this.amount, "请刷卡", 30, new WaitingCardListener() {
            @Override
            public void onWaitingCardSucc(BackCardData backCardData) {
                // Chip and contactless reads take every value from the EMV progress data, and the
                // card type alone decides between IC_CARD and NFC_CARD.
                if (backCardData.getCardType() == NewReadCardType.ReadIcCard
                        || backCardData.getCardType() == NewReadCardType.RFCard) {
                    mCardType = backCardData.getCardType() == NewReadCardType.ReadIcCard ? CardType.IC_CARD : CardType.NFC_CARD;
                    mPan = backCardData.getEmvProgressData().getPan();
                    mField55Data = backCardData.getEmvProgressData().getTlv();
                    mExpDate = backCardData.getEmvProgressData().getCardExpired();
                    mCardSeqNo = backCardData.getEmvProgressData().getPanSerialNO();
                    mTrack2Data = backCardData.getEmvProgressData().getTrack2data();
                } else if (backCardData.getCardType() == NewReadCardType.ReadMagneticStripeCard ||
                        backCardData.getCardType() == NewReadCardType.IcCardConvertMagneticStripeCardRead
                ) {
                    // For stripe reads, including IC cards read as stripe, the PAN comes from the
                    // track data and mExpDate is the four digits after the second track's
                    // separator. Field 55, the sequence number and track 2 still come from the EMV
                    // data.
                    mCardType = CardType.MC_CARD;
                    mPan = backCardData.getTrackDataInfo().getPan();
                    String track2 = CardDataUtils.formatTrack2(backCardData.getTrackDataInfo().getSecondTrack());
                    // If the track holds no '=', indexOf gives -1 and the substring becomes the
                    // first four characters, from 0 to 4.
                    mExpDate = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5);
                    mField55Data = backCardData.getEmvProgressData().getTlv();
                    mCardSeqNo = backCardData.getEmvProgressData().getPanSerialNO();
                    mTrack2Data = backCardData.getEmvProgressData().getTrack2data();
                }
                // Runs for every card type, so a type outside both branches reports whatever the
                // fields held after the previous read.
                presenter.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                // SDK errors go to onCode with the SDK's own code and message, unchanged.
                presenter.onCode(errorcode, errorMessage);
            }
        });
    }

    @Override
    public void cancel() {
        // Only asks the SDK to abort; no presenter method is called here.
        swiperController.MposWP30cancelTrade();
    }

    @Override
    public void addAid() {
        // No AIDs are sent to this reader; the presenter is told at once through onRetry, the same
        // method WhtyManager calls after its last AID.
        presenter.onRetry();
    }

    @Override
    public void addPubKey() {
        // Sends one key per call and recurses from the success callback, so the keys go strictly
        // one after another; a failure stops the chain at onPrint and leaves keyIndex where it
        // was.
        String cur = EmvCommands.capkKeys[keyIndex];
        swiperController.MposWP30addPubKey(NewlandUtils.hexToBytes(cur), new AddPubKeyListener() {
            @Override
            public void onAddPubKeySucc() {
                // Example: with three keys, successes at indexes 0, 1 and 2 raise keyIndex to 3,
                // which ends the chain with onConnect and resets the index for the next load.
                if (++keyIndex >= EmvCommands.capkKeys.length) {
                    presenter.onConnect();
                    keyIndex = 0;
                } else {
                    addPubKey();
                }
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                presenter.onPrint();
            }
        });
    }

    @Override
    public void clearPubKey() {
        // Success reports onRelease and failure onSkip; keyIndex is not touched here.
        swiperController.MposWP30clearPubKey(new ClearPubKeysListener() {
            @Override
            public void onClearPubKeySucc() {
                presenter.onRelease();
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                presenter.onSkip();
            }
        });
    }

    @Override
    public void connect(DevInfo data) {
        // A null DevInfo does nothing and no presenter method is called; otherwise its id and name
        // identify the Bluetooth device to open.
        if (data != null) {
            DeviceInfo info = new DeviceInfo(DevChannel.BLUETOOTH, data.getId(), data.getName());
            swiperController.MposWP30openDevice(info, new OpenDeviceListener() {
                @Override
                public void openSucc() {
                    presenter.onSuccess();
                }

                @Override
                public void onError(int errorcode, String errorMessage) {
                    presenter.onFinish();
                }
            });
        }
    }

    @Override
    public void loadMainKey(String mainKey) {
        // The master key hex is decoded and loaded with 0 as the first argument, the same value
        // the PIN and MAC key loads pass; success reports onCancel and failure onCardRead.
        swiperController.MposWP30loadMasterKey((byte) 0, NewlandUtils.hexToBytes(mainKey), new LoadMasterKeyListener() {
            @Override
            public void onLoadMasterKeySucc() {
                presenter.onCancel();
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                presenter.onCardRead();
            }
        });
    }

    @Override
    public void loadMasterKey(String message) {
        // Does not touch the device; it only signals onTimeout.
        presenter.onTimeout();
    }

    @Override
    public void loadPinAndMacKey(String message) {
        // Does not touch the device; loadPinKey and loadMacKey are the calls that write working
        // keys on this reader.
        presenter.onCardDetect();
    }

    @Override
    public void loadMacKey(String macKey, String macCheck) {
        // The check value is appended to the key before decoding, so the SDK gets key and check in
        // one array; for example, a 32-character key and an 8-character check give a 40-character
        // hex string.
        String key = macKey + macCheck;
        // Without init the load is skipped and the presenter hears nothing.
        if (swiperController != null) {
            swiperController.MposWP30loadMacKey((byte) 0, NewlandUtils.hexToBytes(key), new LoadMacKeyListener() {
                @Override
                public void onLoadMacKeySucc() {
                    presenter.onClose();
                }

                @Override
                public void onError(int errorcode, String errorMessage) {
                    presenter.onWait();
                }
            });
        }
    }

    @Override
    public void loadPinKey(String pinKey, String pinCheck) {

        // Same layout as loadMacKey: the key hex followed by the check value hex, decoded as one
        // array.
        String key = pinKey + pinCheck;
        if (swiperController != null) {
            swiperController.MposWP30loadPinKey((byte) 0, NewlandUtils.hexToBytes(key), new LoadPinKeyListener() {
                @Override
                public void onLoadPinKeySucc() {
                    presenter.onPrepare();
                }

                @Override
                public void onError(int errorcode, String errorMessage) {
                    presenter.onDisconnect();
                }
            });
        }
    }

    @Override
    public String generateMac(String message) {
        if (swiperController != null) {
            // The request is asynchronous: the success callback only stores the bytes in macData,
            // and errors go to onFailure with the message.
            swiperController.MposWP30calculateMac(NewlandUtils.hexToBytes(message), new CalcMacListener() {
                @Override
                public void onCalcMacSucc(byte[] bytes) {
                    macData = bytes;
                }

                @Override
                public void onError(int errorcode, String errorMessage) {
                    presenter.onFailure(errorMessage);
                }
            });
        }

        // Built from macData as it stands when this line runs: hex-encoded, passed through
        // formatMac and upper-cased, or empty when macData is null.
        String mac = macData != null ? NewlandUtils.formatMac(StringUtil.byte2HexStr(macData)).toUpperCase() : "";
        return mac;
    }

    @Override
    public void readBatchNoAndSerailNo() {
        swiperController.MposWP30getUserData(new GetUserDataListener() {
            @Override
            public void onGetUserDataSucc(BatchSerialData batchSerialData) {
                // Both values must be non-empty to be used; otherwise the presenter gets 000001
                // for both the batch and the serial.
                if (!TextUtils.isEmpty(batchSerialData.getBatchNo()) && !TextUtils.isEmpty(batchSerialData.getSerialNo())) {
                    presenter.saveBatchNoAndSerial(batchSerialData.getBatchNo(), batchSerialData.getSerialNo());
                } else {
                    presenter.saveBatchNoAndSerial("000001", "000001");
                }
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                presenter.onReadStacktraceFailed();
            }
        }, 10);
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String serialNo) {
        try {
            // The serial is advanced by one before it is written; for example, "000041" parses to
            // 41 and 42 goes to padSerialNo. A non-numeric serial throws and is only printed, so
            // the presenter is not notified.
            this.serialNo = CardDataUtils.padSerialNo(Integer.parseInt(serialNo) + 1);
            this.batchNo = batchNo;
            BatchSerialData batchSerialData = new BatchSerialData();
            batchSerialData.setSerialNo(this.serialNo);
            batchSerialData.setBatchNo(this.batchNo);
            swiperController.MposWP30setUserData(batchSerialData, new SetUserDataListener() {
                @Override
                public void onSetUserDataSucc() {
                    // Reads the fields set above, so the presenter is told the incremented serial,
                    // not the one passed in.
                    presenter.setBatchInfo(NewlandManager.this.batchNo, NewlandManager.this.serialNo);
                }

                @Override
                public void onError(int errorcode, String errorMessage) {
                    presenter.onUpdateSystemNoFailed();
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public NewlandManager setPresenter(DeviceCallback p) {
        presenter = p;
        return this;
    }
}
