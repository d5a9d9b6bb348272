/*
 * Drives a Bluetooth card reader through the LandiMPos SDK: it opens and closes the link, loads
 * keys, loads AID and public-key tables, keeps the batch and serial numbers in the reader's user
 * data, reads magnetic, contact IC and contactless cards, handles PIN and computes MACs. Almost
 * every call is asynchronous, and each success or error is reported through one method of the
 * configured DeviceCallback. Callers get the singleton, call configure and then init, because
 * every device method uses the reader that init creates. A card read fills shared card fields step
 * by step and ends in callback.onCardInfo. The aidIndex cursor is shared by the AID and public-key
 * loading chains.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.base.emv.EmvCommands;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.payment.R;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.common.enums.PosType;
import com.talnerel.payment.data.util.CardDataUtils;
import com.talnerel.payment.data.util.CryptoUtils;
import com.talnerel.payment.callback.DeviceCallback;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;

/**
 * 联迪POS硬件操作管理类
 */
public class LianDiManager extends BaseManager implements DeviceController {
    private static final String TAG = "LianDiManager";
    private Context context;
    private DeviceCallback callback;
    /**
     * Stays null until init runs, and every device method dereferences it, so init must be called
     * after configure and before any other operation.
     */
    private LandiMPos reader;
    /**
     * Set only by getSn from the reader's device info.
     */
    private String deviceSn;
    //批次号
    private String batchNo;
    //流水号
    private String serialNo;
    /**
     * Decides whether the PIN is captured on the reader's own keypad (WITH_KEY_BOARD) during card
     * reading. Any other value leaves the PIN to encryptPin and getPin.
     */
    private PosType posType;
    /**
     * Written from the SDK's MAC callback and polled by generateMac on the calling thread.
     */
    private String macValue;

    /**
     * Formatted once in readCard and reused by the EMV and QPBOC start parameters and by both
     * PIN-entry requests.
     */
    private String amount;

    /**
     * One cursor shared by addAid and addPubKey. Completing a list or clearing a table resets it
     * to 0. An error leaves it on the entry that failed.
     */
    private int aidIndex = 0;

    /**
     * The holder idiom creates the instance on first use, and JVM class initialisation makes that
     * creation happen once even with concurrent callers.
     */
    public static LianDiManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final LianDiManager instance = new LianDiManager();
    }

    /**
     * Returns this so it can be chained after getInstance. Calling it again replaces the callback
     * that receives the results of all later asynchronous calls.
     */
    public LianDiManager configure(Context context, DeviceCallback callback, PosType posType) {
        this.context = context;
        this.callback = callback;
        this.posType = posType;
        return this;
    }

    @Override
    public void init() {
        // Uses the context stored by configure, so configure must run first.
        reader = LandiMPos.getInstance(context);
    }

    @Override
    public void getSn() {
        // A non-empty serial number goes to onMessage. An empty serial number or an SDK error both
        // end in onResume, so the caller gets exactly one answer.
        reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo mPosDeviceInfo) {
                deviceSn = mPosDeviceInfo.deviceSN;
                if (!TextUtils.isEmpty(deviceSn)) {
                    callback.onMessage(deviceSn);
                } else {
                    callback.onResume();
                }
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取sn失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onResume();
            }
        });
    }

    @Override
    public void connect(DevInfo devInfo) {
        // The connection target is always a Bluetooth channel, identified by the id and name from
        // devInfo.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        deviceInfo.setIdentifier(devInfo.getId());
        deviceInfo.setName(devInfo.getName());
        try {
            // Opened in master-slave mode. Success reports onSuccess. Both an open failure and an
            // exception thrown while opening report onFinish, so the caller sees one outcome
            // either way.
            reader.openDevice(CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE,
                    deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
                        @Override
                        public void openFail() {
                            callback.onFinish();
                        }

                        @Override
                        public void openSucc() {
                            callback.onSuccess();
                        }
                    });
        } catch (Exception e) {
            LogUtils.verbose(TAG, "连接设备异常：" + Log.getStackTraceString(e));
            callback.onFinish();
        }
    }

    @Override
    public void disconnect() {
        // onFlowEnd is reported only after the SDK signals that the device is closed.
        reader.closeDevice(this::onDeviceClosed);
    }

    private void onDeviceClosed() {
        callback.onFlowEnd();
    }

    @Override
    public void loadMasterKey(String keyData) {
        callback.onTimeout();
    }

    @Override
    public void loadPinAndMacKey(String keyData) {
        callback.onCardDetect();
    }

    @Override
    public void loadMainKey(String keyData) {
        // Builds the key string from the first 16 characters, sixteen '0' characters, then
        // characters 16 to 24. For a 24-character input "AAAAAAAAAAAAAAAABBBBBBBB" the result is
        // "AAAAAAAAAAAAAAAA0000000000000000BBBBBBBB". Input shorter than 24 characters throws
        // before the reader is called.
        byte[] key = CryptoUtils.masterKeyToBytes(keyData.substring(0, 16) + "0000000000000000" + keyData.substring(16, 24));
        // Loaded at key index 0x00. Success reports onCancel and an error reports onCardRead.
        reader.loadMasterKey((byte) 0x00, key, new BasicReaderListeners.LoadMasterKeyListener() {
            @Override
            public void onLoadMasterKeySucc() {
                callback.onCancel();
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "注入主密钥失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onCardRead();
            }
        });
    }

    @Override
    public void loadMacKey(String keyData, String verifyValue) {
        // Layout is the key, sixteen '0' characters, then the check value. A 16-character key and
        // an 8-character check value give a 40-character hex string.
        byte[] key = CryptoUtils.hexToBytes(keyData + "0000000000000000" + verifyValue);
        // A successful MAC key load does not notify the caller directly. It chains into clearAids,
        // whose own callbacks report the outcome. An error reports onWait.
        reader.loadMacKey((byte) 0x00, key, new BasicReaderListeners.LoadMacKeyListener() {
            @Override
            public void onLoadMacKeySucc() {
                clearAids();
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "注入MAC密钥失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onWait();
            }
        });
    }

    @Override
    public void loadPinKey(String keyData, String verifyValue) {
        // Same layout as the MAC key: key, sixteen zeros, check value, loaded at index 0x00.
        // Success reports onPrepare and an error reports onDisconnect.
        byte[] key = CryptoUtils.hexToBytes(keyData + "0000000000000000" + verifyValue);
        reader.loadPinKey((byte) 0x00, key, new BasicReaderListeners.LoadPinKeyListener() {
            @Override
            public void onLoadPinKeySucc() {
                callback.onPrepare();
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "注入PIN密钥失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onDisconnect();
            }
        });
    }

    @Override
    public void addAid() {
        // aidIndex must be a valid index into EmvCommands.aidConfigs. A successful clearAids
        // resets it to 0 before the first call.
        byte[] aid = CryptoUtils.hexToBytes(EmvCommands.aidConfigs[aidIndex]);
        reader.AddAid(aid, new BasicReaderListeners.AddAidListener() {
            @Override
            public void onAddAidSucc() {
                // Each success advances the cursor and recurses for the next entry. With three
                // configs, entries 0, 1 and 2 are sent. After the third success aidIndex is 3,
                // which is at least the length 3, so it is reset to 0 and onRetry is reported. An
                // error stops the chain with onBegin.
                aidIndex++;
                if (aidIndex >= EmvCommands.aidConfigs.length) {
                    aidIndex = 0;
                    callback.onRetry();
                } else {
                    addAid();
                }
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "添加AID失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onBegin();
            }
        });
    }

    @Override
    public void addPubKey() {
        // Uses the same cursor as addAid, so the two chains must not run at the same time. A
        // successful clearPubKey resets it to 0.
        byte[] key = CryptoUtils.hexToBytes(EmvCommands.capkKeys[aidIndex]);
        reader.addPubKey(key, new BasicReaderListeners.AddPubKeyListener() {
            @Override
            public void onAddPubKeySucc() {
                // Advances and recurses exactly like addAid. Once every entry of capkKeys is
                // added, the cursor returns to 0 and onConnect is reported. An error stops the
                // chain with onPrint.
                aidIndex++;
                if (aidIndex >= EmvCommands.capkKeys.length) {
                    aidIndex = 0;
                    callback.onConnect();
                } else {
                    addPubKey();
                }
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "清除RID失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onPrint();
            }
        });
    }

    @Override
    public boolean isConnect() {
        return reader.isConnected();
    }

    @Override
    public void readBatchNoAndSerailNo() {
        // Reads user-data slot 0 with a timeout argument of 6000.
        reader.getUserData(0, new BasicReaderListeners.GetUserDataListener() {
            @Override
            public void onGetUserDataSucc(String userData) {
                // An empty or null slot falls back to a default, so the split below always has
                // data to work on.
                if (TextUtils.isEmpty(userData)) {
                    userData = "000001000001";
                }
                // The value is split into two halves: batch first, serial second. The 12-character
                // default gives len 6, so batch "000001" and serial "000001". With an odd length
                // the serial half gets the extra character, so 7 characters split into 3 and 4.
                int len = userData.length() / 2;
                batchNo = userData.substring(0, len);
                serialNo = userData.substring(len, userData.length());
                // Errors report onReadStacktraceFailed instead.
                callback.saveBatchNoAndSerial(batchNo, serialNo);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取批次流水失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onReadStacktraceFailed();
            }
        }, 6000);
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String serialNo) {
        try {
            // Increments the stored serial, so "000001" becomes 2 before formatSerialNo formats
            // it. A non-numeric or null serialNo throws NumberFormatException, which the catch
            // below turns into onUpdateSystemNoFailed.
            int serial = Integer.parseInt(serialNo) + 1;
            this.serialNo = CardDataUtils.formatSerialNo(serial);
            // Only the incremented serial is written, to slot 1, and the batch is not written. The
            // field is updated before the write is confirmed, so after a failed write it still
            // holds the new value.
            reader.setUserData(1, this.serialNo, new BasicReaderListeners.SetUserDataListener() {
                @Override
                public void onSetUserDataSucc() {
                    // The batch is passed through unchanged. The qualified this is needed because
                    // the parameter serialNo hides the field.
                    callback.setBatchInfo(batchNo, LianDiManager.this.serialNo);
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    LogUtils.verbose(TAG, "更新批次流水失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                    callback.onUpdateSystemNoFailed();
                }
            }, 6000);
        } catch (Exception e) {
            LogUtils.verbose(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            callback.onUpdateSystemNoFailed();
        }
    }

    @Override
    public void cancel() {
        reader.cancleTrade();
    }

    public void clearAids() {
        // On success the cursor goes back to 0 so the next addAid starts at the first config, then
        // onPause is reported. An error reports onInit.
        reader.clearAids(new BasicReaderListeners.ClearAidsListener() {
            @Override
            public void onClearAidsSucc() {
                aidIndex = 0;
                callback.onPause();
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "清除AID失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onInit();
            }
        });
    }

    @Override
    public void clearPubKey() {
        // On success the cursor goes back to 0 so the next addPubKey starts at the first key, then
        // onRelease is reported. An error reports onSkip.
        reader.clearPubKey(new BasicReaderListeners.ClearPubKeysListener() {
            @Override
            public void onClearPubKeysSucc() {
                aidIndex = 0;
                callback.onRelease();
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "清除RID失败：[errCode = " + errCode + ",errDesc = " + errDesc);
                callback.onSkip();
            }
        });
    }

    @Override
    public void readCard(String amount) {
        // Stored formatted because the later EMV, QPBOC and PIN-entry steps all read this field
        // rather than the parameter.
        this.amount = CardDataUtils.formatAmount(amount);
        // Waits for a magnetic, contact IC or contactless card, shows the put_a_card prompt and
        // passes a timeout of 30.
        reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD, this.amount, context.getString(R.string.put_a_card),
                30, new BasicReaderListeners.WaitingCardListener() {
                    @Override
                    public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
                        // mCardType is set before branching so the final onCardInfo can report it.
                        // Magnetic cards go readPan, then readTrackData, then submitWithPin. IC
                        // cards go to startEmvTrade and contactless cards to startQpbocTrade. Any
                        // other type reports onCode 3.
                        if (cardType.compareTo(BasicReaderListeners.CardType.MAGNETIC_CARD) == 0) {
                            //磁条卡
                            mCardType = CardType.MC_CARD;
                            readPan();
                        } else if (cardType.compareTo(BasicReaderListeners.CardType.IC_CARD) == 0) {
                            //ic卡
                            mCardType = CardType.IC_CARD;
                            startEmvTrade();
                        } else if (cardType.compareTo(BasicReaderListeners.CardType.RF_CARD) == 0) {
                            //rf 卡 RF_CARD
                            mCardType = CardType.NFC_CARD;
                            startQpbocTrade();
                        } else {
                            callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        LogUtils.verbose(TAG, "读卡失败：[" + errCode + " - " + errDesc + "]");
                        // Maps error 36369 to onCode 0 with the cancel string, 3 to onCode 1 with
                        // time-out, and 20 to onCode 2 with disconnect. Everything else reports
                        // onCode 3.
                        if (errCode == 36369) {
                            callback.onCode(0, context.getString(R.string.cancel_transaction));
                        } else if (errCode == 3) {
                            callback.onCode(1, context.getString(R.string.operation_time_out));
                        } else if (errCode == 20) {
                            callback.onCode(2, context.getString(R.string.device_disconnect));
                        } else {
                            callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                        }
                    }

                    @Override
                    public void onProgressMsg(String arg0) {
                        LogUtils.debug(TAG, "onProgressMsg：" + arg0);
                    }
                });
    }

    /**
     * 读取EMV卡信息
     */
    private void startEmvTrade() {
        // One timestamp is formatted and split, so date and time come from the same instant: the
        // first six characters are year-month-day and the last six are hour-minute-second.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        StartPBOCParam startemv = new StartPBOCParam();
        startemv.setAuthorizedAmount(amount);
        startemv.setForbidContactCard(false);
        startemv.setForbidContactlessCard(false);
        startemv.setForbidMagicCard(false);
        // 强制联机
        startemv.setForceOnline(true);
        // The other amount is twelve zero digits, the same width used for the QPBOC trade.
        startemv.setOtherAmount("000000000000");
        String transDate = dateFormat.format(new Date());
        startemv.setDate(transDate.substring(0, 6));
        startemv.setTime(transDate.substring(6, 12));
        startemv.setTransactionType((byte) 0x00);
        // Takes two listeners. The EMV-process listener only fills the track-2, expiry, sequence
        // and PAN fields and reports nothing. The PBOC-start listener stores field 55 and the PIN
        // block and is the one that sends onCardInfo.
        reader.startPBOC(startemv, new BasicReaderListeners.EMVProcessListener() {
            @Override
            public void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult) {
                mTrack2Data = CardDataUtils.formatTrack2(mPosEMVProcessResult.getTrack2());
                mExpDate = mPosEMVProcessResult.getExpireData();
                // When the card gives no expiry, it is taken from the four characters after '=' in
                // track 2. With '=' at index 16, the expiry is characters 17 to 20.
                if (TextUtils.isEmpty(mExpDate)) {
                    int end = mTrack2Data.indexOf("=");
                    mExpDate = mTrack2Data.substring(end + 1, end + 5);
                }
                mCardSeqNo = mPosEMVProcessResult.getPanSerial();
                // The PAN is everything before '=', so this step assumes track 2 contains that
                // separator.
                mPan = mTrack2Data.substring(0, mTrack2Data.indexOf("="));
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取PBOC卡信息失败：[" + errCode + " - " + errDesc + "]");
                // Unlike readCard, every error here reports onCode 3, and only the message string
                // varies with the error code.
                if (errCode == 36368) {
                    callback.onCode(3, context.getString(R.string.operation_time_out));
                } else if (errCode == 36369) {
                    callback.onCode(3, context.getString(R.string.cancel_transaction));
                } else if (errCode == 20) {
                    callback.onCode(3, context.getString(R.string.device_disconnect));
                } else {
                    callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                }
            }
        }, new PBOCStartListener() {
            @Override
            public void onPBOCStartSuccess(StartPBOCResult icCardData) {
                // Field 55 is kept as uppercase hex.
                mField55Data = CryptoUtils.bytesToHex(icCardData.getICCardData());
                mField55Data = mField55Data.toUpperCase();
                // On a keypad reader the PIN block must arrive with the PBOC result. If it is
                // null, the read is reported as failed and the return skips onCardInfo. Other
                // reader types take no PIN here.
                if (posType == PosType.WITH_KEY_BOARD) {
                    byte[] pwd = icCardData.getPwdData();
                    if (pwd == null) {
                        LogUtils.verbose(TAG, "获取卡密码失败");
                        callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                        return;
                    } else {
                        mPinValue = CryptoUtils.bytesToHex(icCardData.getPwdData());
                        mPinValue = mPinValue.toUpperCase();
                    }
                }
                callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取PBOC密码|55域信息失败：[" + errCode + " - " + errDesc + "]");
                callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
            }
        });
    }

    /**
     * 获取磁道信息
     */
    private void readTrackData() {
        // Only track 2 is kept. Expiry, sequence number and field 55 are set to null because these
        // fields are shared with the IC and contactless paths, which would otherwise leave values
        // from an earlier card.
        reader.getTrackDataPlain(new BasicReaderListeners.GetTrackDataPlainListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取磁道信息失败：[" + errCode + " - " + errDesc + "]");
                callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
            }

            @Override
            public void onGetTrackDataPlainSucc(String track1, String track2, String track3) {
                mTrack2Data = CardDataUtils.formatTrack2(track2);
                mExpDate = null;
                mCardSeqNo = null;
                mField55Data = null;
                submitWithPin();
            }
        });
    }

    /**
     * 获取PAN
     */
    private void readPan() {
        // Runs before the track read, so mPan is already set when submitWithPin passes it as the
        // card number for PIN entry.
        reader.getPANPlain(new BasicReaderListeners.GetPANListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取卡号失败：[" + errCode + " - " + errDesc + "]");
                callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
            }

            @Override
            public void onGetPANSucc(String pan) {
                mPan = pan;
                readTrackData();
            }
        });
    }

    /**
     * 提交密码
     */
    private void submitWithPin() {
        // A keypad reader prompts for the PIN before reporting the card. Other readers report the
        // card at once and leave mPinValue untouched until encryptPin.
        if (posType == PosType.WITH_KEY_BOARD) {
            InputPinParameter inputPinParam = new InputPinParameter();
            inputPinParam.setAmount(amount);
            inputPinParam.setCardNO(mPan);
            // 其他默认
            inputPinParam.setTimeout(6000L);
            reader.inputPin(inputPinParam, new BasicReaderListeners.InputPinListener() {
                @Override
                public void onInputPinSucc(byte[] pinData) {
                    mPinValue = CryptoUtils.bytesToHex(pinData);
                    mPinValue = mPinValue.toUpperCase();
                    callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    LogUtils.verbose(TAG, "获取密码信息失败：[" + errCode + " - " + errDesc + "]");
                    // This mapping differs from readCard: 36368 gives onCode 0, 36369 gives 1, 20
                    // gives 2, and anything else gives 3.
                    if (errCode == 36368) {
                        callback.onCode(0, context.getString(R.string.operation_time_out));
                    } else if (errCode == 36369) {
                        callback.onCode(1, context.getString(R.string.cancel_transaction));
                    } else if (errCode == 20) {
                        callback.onCode(2, context.getString(R.string.device_disconnect));
                    } else {
                        callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                    }
                }
            });
        } else {
            callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
        }
    }

    /**
     * 读取非接触式IC卡信息
     */
    private void startQpbocTrade() {
        // Same single-timestamp date and time split as startEmvTrade.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        MPosQPBOCStartTradeParameter mPosQPBOCStartTradeParam = new MPosQPBOCStartTradeParameter();
        mPosQPBOCStartTradeParam.setTradeType((byte) 0x00);
        mPosQPBOCStartTradeParam.setTradeAmount(amount);
        mPosQPBOCStartTradeParam.setOtherAmount("000000000000");
        String transDate = dateFormat.format(new Date());
        mPosQPBOCStartTradeParam.setDate(transDate.substring(0, 6));
        mPosQPBOCStartTradeParam.setTime(transDate.substring(6, 12));
        reader.qpbocStartTrade(mPosQPBOCStartTradeParam, new BasicReaderListeners.QpbocStartListener() {
            @Override
            public void onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade trade,
                                         String field55, String ksnData, String track2Data, String panSeqNo) {
                // All four values are needed below. If any is null or empty, the read fails with
                // onCode 3 and the to_pay_fail string, and nothing is stored.
                if (field55 == null || "".equals(field55) || ksnData == null || "".equals(ksnData)
                        || track2Data == null || "".equals(track2Data) || panSeqNo == null || "".equals(panSeqNo)) {
                    LogUtils.verbose(TAG, "QPBOC 有值为空");
                    callback.onCode(3, context.getString(R.string.to_pay_fail));
                    return;
                }
                mField55Data = field55;
                mField55Data = mField55Data.toUpperCase();
                mTrack2Data = CardDataUtils.formatTrack2(track2Data);
                // Expiry and PAN come from formatted track 2 exactly as on the EMV path: four
                // characters after '=' and everything before it.
                int end = mTrack2Data.indexOf("=");
                mExpDate = mTrack2Data.substring(end + 1, end + 5);
                mCardSeqNo = panSeqNo;
                mPan = mTrack2Data.substring(0, mTrack2Data.indexOf("="));
                // ksnData is passed on and becomes the card number for the PIN prompt.
                requestPinEntry(ksnData);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                LogUtils.verbose(TAG, "获取QPBOC信息失败：[" + errCode + " - " + errDesc + "]");
                if (errCode == 36368) {
                    callback.onCode(3, context.getString(R.string.operation_time_out));
                } else if (errCode == 36369) {
                    callback.onCode(3, context.getString(R.string.cancel_transaction));
                } else if (errCode == 20) {
                    callback.onCode(3, context.getString(R.string.device_disconnect));
                } else {
                    callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                }
            }
        });
    }

    /**
     * 请求PIN
     *
     * @param ksnData 卡号
     */
    private void requestPinEntry(String ksnData) {
        // A keypad reader prompts for the PIN, using ksnData as the card number, before reporting
        // the card. Other readers report straight away.
        if (posType == PosType.WITH_KEY_BOARD) {
            InputPinParameter inputPinParam = new InputPinParameter();
            inputPinParam.setAmount(amount);
            inputPinParam.setCardNO(ksnData);
            // 其他默认
            inputPinParam.setTimeout(6000L);
            reader.inputPin(inputPinParam, new BasicReaderListeners.InputPinListener() {
                @Override
                public void onInputPinSucc(byte[] pinData) {
                    mPinValue = CryptoUtils.bytesToHex(pinData);
                    mPinValue = mPinValue.toUpperCase();
                    callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    LogUtils.verbose(TAG, "获取QPBOC密码信息失败：[" + errCode + " - " + errDesc + "]");
                    // Same error-to-code mapping as submitWithPin.
                    if (errCode == 36368) {
                        callback.onCode(0, context.getString(R.string.operation_time_out));
                    } else if (errCode == 36369) {
                        callback.onCode(1, context.getString(R.string.cancel_transaction));
                    } else if (errCode == 20) {
                        callback.onCode(2, context.getString(R.string.device_disconnect));
                    } else {
                        callback.onCode(3, context.getString(R.string.to_pay_read_card_fail));
                    }
                }
            });
        } else {
            callback.onCardInfo(mCardType, mPan, mExpDate, mCardSeqNo, mField55Data, mTrack2Data);
        }
    }

    @Override
    public void encryptPin(String pin) {
        // Sixteen 'F' characters pass straight through to onNotify without a reader call. Any
        // other value is encrypted with PIN key index 0x00 against mPan, so a card must have been
        // read first.
        if (!"FFFFFFFFFFFFFFFF".equals(pin)) {
            EncryptPinData encryptPinData = new EncryptPinData();
            encryptPinData.setCardNO(mPan);
            encryptPinData.setPinData(pin);
            encryptPinData.setPinKeyIndex((byte) 0x00);
            reader.encryptPin(encryptPinData, new BasicReaderListeners.EncryptPinDataListener() {
                @Override
                public void onEncryptPinSucc(String pinData) {
                    // Stored uppercase and sent to onNotify. An encryption error reports onStatus
                    // 0 and leaves mPinValue unchanged.
                    mPinValue = pinData;
                    mPinValue = pinData.toUpperCase();
                    callback.onNotify(mPinValue);
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    callback.onStatus(0, context.getString(R.string.to_pay_read_card_fail));
                }
            });
        } else {
            mPinValue = pin;
            callback.onNotify(mPinValue);
        }
    }

    @Override
    public void getPin() {
        // A keypad reader already captured the PIN block during card reading, so it is returned at
        // once. Other readers report onCardInsert, and the caller is expected to supply the PIN
        // through encryptPin.
        if (posType == PosType.WITH_KEY_BOARD) {
            callback.onNotify(mPinValue);
        } else {
            callback.onCardInsert();
        }
    }

    @Override
    public String generateMac(String dataWithMac) {
        // Cleared first so the polling loop below can only see a MAC from this call.
        macValue = null;
        // Runs asynchronously. A null MAC leaves macValue empty, so the wait below runs to its
        // timeout.
        reader.calculateMac(CryptoUtils.macDataToBytes(dataWithMac), new BasicReaderListeners.CalcMacListener() {
            @Override
            public void onCalcMacSucc(byte[] macData) {
                try {
                    if (macData != null) {
                        macValue = CryptoUtils.bytesToHex(macData);
                        macValue = macValue.toUpperCase();
                    } else {
                        macValue = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(context.getString(R.string.generate_mac_error));
                }
            }

            @Override
            public void onError(int errCode, String errDesc) {
                callback.onFailure(context.getString(R.string.generate_mac_error));
            }
        });
        try {
            // i runs from 0 to 50, so there are up to 51 waits of 200 ms, about 10.2 seconds,
            // during which the calling thread is blocked. The loop stops early once the callback
            // stores a value.
            for (int i = 0; i <= 50; i++) {
                Thread.sleep(200L);
                if (!TextUtils.isEmpty(macValue)) {
                    break;
                }
            }
            // Still empty after the loop means a time-out or a failed calculation. The thrown
            // exception is caught below, which reports onFailure and makes the method return null.
            if (TextUtils.isEmpty(macValue)) {
                throw new Exception(context.getString(R.string.generate_mac_error));
            }
            // On success the caller gets the MAC synchronously as uppercase hex.
            return macValue.toUpperCase();
        } catch (Exception e) {
            LogUtils.warn(TAG, "计算Mac失败:" + Log.getStackTraceString(e));
            callback.onFailure(context.getString(R.string.generate_mac_error));
        }
        return null;
    }

}
