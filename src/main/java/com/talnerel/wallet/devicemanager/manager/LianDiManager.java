/*
 * Implements PosDeviceManager on the Landi reader. Most methods start one asynchronous LandiMPos
 * operation and map its success or error callback onto the matching listener pair; connect and
 * disconnect also wrap the call in a new thread. init must run first, because every other method
 * except isConnect before a connection dereferences landiMPOS. AID and public-key loading share
 * the index counter: a successful clearAids or clearPubKey resets it, and addAid or addPubKey then
 * walks its configured array from that position. The key methods take hex strings, insert the zero
 * padding, and convert them to bytes before loading at index 0.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.AppConfig;
import com.talnerel.wallet.util.Utils;

/**
 * Drives a Landi M18/M35 reader over Bluetooth through LandiMPos, with the key layouts of the
 * Landi initialization (InitialLandiService): keys of 16 hex digits are padded with 16 zeros before
 * their check value. Every outcome goes to the PosResultListener, mostly from the reader's
 * threads.
 */
public class LianDiManager implements PosDeviceManager {
    private static final String TAG = "LianDiManager";

    private final Context context;
    private final PosResultListener listener;
    /**
     * Null until init() runs.
     */
    private LandiMPos landiMPOS;
    /**
     * Set true in openSucc and false in closeSucc.
     */
    private boolean connected;
    /**
     * Position in AppConfig.LANDI_AID or AppConfig.LANDI_PUBLIC_KEY; it is shared by both add
     * sequences and reset to 0 after a clear or after the last entry, but not on an error.
     */
    private int index = 0;

    public LianDiManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void init() {
        landiMPOS = LandiMPos.getInstance(context);
    }

    @Override
    public boolean isConnect() {
        // When connected is false the reader is not queried; otherwise the reader's own state must
        // also agree, so a link that dropped reads as false.
        return connected && landiMPOS.isConnected();
    }

    @Override
    public void disconnect() {
        // closeDevice runs on a new thread; connected is cleared and the listener told only inside
        // closeSucc.
        new Thread() {
            @Override
            public void run() {
                landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
                    @Override
                    public void closeSucc() {
                        connected = false;
                        listener.disConnectSuccess();
                    }
                });
            }
        }.start();
    }

    @Override
    public void cancel() {
        landiMPOS.cancleTrade();
    }

    @Override
    public void connect(DevInfo chooseDevice) {
        final DeviceInfo device = new DeviceInfo();
        // The channel is fixed to Bluetooth, and the chosen device's id and name become the reader
        // identifier and name.
        device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        device.setIdentifier(chooseDevice.getId());
        device.setName(chooseDevice.getName());
        new Thread() {
            @Override
            public void run() {
                try {
                    // openDevice runs in master/slave mode; a thrown exception is logged and
                    // reported through connectResultFail, the same call as openFail.
                    landiMPOS.openDevice(CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE, device,
                            new BasicReaderListeners.OpenDeviceListener() {
                                @Override
                                public void openSucc() {
                                    connected = true;
                                    listener.connectResuleSuccess();
                                }

                                @Override
                                public void openFail() {
                                    listener.connectResultFail();
                                }
                            });
                } catch (Exception e) {
                    Utils.LogError(TAG, "连接设备失败：" + Log.getStackTraceString(e));
                    listener.connectResultFail();
                }
            }
        }.start();
    }

    @Override
    public void getSn() {
        landiMPOS.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.getSnFail();
            }

            @Override
            public void onGetDeviceInfoSucc(MPosDeviceInfo dinfo) {
                // A null or empty SN is reported as a failure, not passed on.
                if (!TextUtils.isEmpty(dinfo.deviceSN)) {
                    listener.getSnSuccess(dinfo.deviceSN);
                } else {
                    listener.getSnFail();
                }
            }
        });
    }

    /**
     * The reader keeps batch and trace number as one string, the batch first; an empty one starts
     * at batch 000001, trace 000001.
     */
    @Override
    public void readBatchNoAndSerailNo() {
        // Reads user data slot 0 with a 6000 timeout argument; the success path splits the string
        // into batch and trace.
        landiMPOS.getUserData(0, new BasicReaderListeners.GetUserDataListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.readBatchNoAndSerailNoFail();
            }

            @Override
            public void onGetUserDataSucc(String batchNoSystemNo) {
                if (TextUtils.isEmpty(batchNoSystemNo)) {
                    // Fallback for a reader with nothing stored yet.
                    batchNoSystemNo = "000001000001";
                }
                // Splits at half the length: "000003000120" has length 12, so the middle is 6,
                // giving batch "000003" and trace "000120". With an odd length such as 11, the
                // middle is 5 and the trace half is one character longer.
                int middleIndex = batchNoSystemNo.length() / 2;
                listener.readBatchNoAndSerailNoSuccess(batchNoSystemNo.substring(0, middleIndex),
                        batchNoSystemNo.substring(middleIndex));
            }
        }, 6000);
    }

    /** Writes the trace number plus one back to the reader (the batch stays). */
    @Override
    public void writeBatchNoAndSerailNo(final String batchNo, String systemTrackingNumber) {
        try {
            // For example, trace "000120" parses to 120, becomes 121, and is formatted by
            // Utils.formatSystemTrackingNo. A null or non-numeric trace throws, is caught below
            // and is reported as a write failure. On success the unchanged batchNo is passed back
            // together with next.
            final String next = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            landiMPOS.setUserData(1, next, new BasicReaderListeners.SetUserDataListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    listener.writeBatchNoAndSerailNoFail();
                }

                @Override
                public void onSetUserDataSucc() {
                    listener.writeBatchNoAndSerailNoSuccess(batchNo, next);
                }
            }, 6000);
        } catch (Exception e) {
            Utils.LogError(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }
    }

    @Override
    public void loadMainKey(String mainKey) {
        // Needs at least 24 characters: 16 of key, then 16 zero digits, then characters 16 to 24
        // as the check value, giving 40 characters in all. Shorter input throws out of substring,
        // and nothing here catches it. The result goes through Utils.keyProcess before it is
        // loaded.
        String fullKey = mainKey.substring(0, 16) + "0000000000000000" + mainKey.substring(16, 24);
        landiMPOS.loadMasterKey((byte) 0, Utils.keyProcess(fullKey), new BasicReaderListeners.LoadMasterKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.loadMainKeyFail();
            }

            @Override
            public void onLoadMasterKeySucc() {
                listener.loadMainKeySuccess();
            }
        });
    }

    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {
        // The key is followed by 16 zero digits and then the check value, and the hex string is
        // converted to bytes and loaded at index 0.
        landiMPOS.loadPinKey((byte) 0, Utils.hexString2ByteArray(pinKey + "0000000000000000" + wkeyChecksum_pin),
                new BasicReaderListeners.LoadPinKeyListener() {
                    @Override
                    public void onError(int errCode, String errDesc) {
                        listener.loadPinKeyFail();
                    }

                    @Override
                    public void onLoadPinKeySucc() {
                        listener.loadPinKeySuccess();
                    }
                });
    }

    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {
        // Same layout as loadPinKey: MAC key, 16 zero digits, then check value.
        landiMPOS.loadMacKey((byte) 0, Utils.hexString2ByteArray(macKey + "0000000000000000" + wkeyChecksum_mac),
                new BasicReaderListeners.LoadMacKeyListener() {
                    @Override
                    public void onError(int errCode, String errDesc) {
                        listener.loadMacKeyFail();
                    }

                    @Override
                    public void onLoadMacKeySucc() {
                        listener.loadMacKeySuccess();
                    }
                });
    }

    /** PIN key (0-24) and MAC key (24-48) of the sign-in answer: the MAC key first, then the PIN key. */
    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // Needs 48 characters: PIN key at 0 to 16 with its check value at 16 to 24, then MAC key
        // at 24 to 40 with its check value at 40 to 48. pinKey is final because the nested
        // callback reads it.
        final String pinKey = pinMacKey.substring(0, 16) + "0000000000000000" + pinMacKey.substring(16, 24);
        String macKey = pinMacKey.substring(24, 40) + "0000000000000000" + pinMacKey.substring(40, 48);
        // The PIN key is loaded only inside the MAC success callback, so a MAC failure never
        // reaches the PIN load. A failure at either stage gives the same loadPinAndMacKeyFail.
        landiMPOS.loadMacKey((byte) 0, Utils.hexString2ByteArray(macKey), new BasicReaderListeners.LoadMacKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.loadPinAndMacKeyFail();
            }

            @Override
            public void onLoadMacKeySucc() {
                landiMPOS.loadPinKey((byte) 0, Utils.hexString2ByteArray(pinKey), new BasicReaderListeners.LoadPinKeyListener() {
                    @Override
                    public void onError(int errCode, String errDesc) {
                        listener.loadPinAndMacKeyFail();
                    }

                    @Override
                    public void onLoadPinKeySucc() {
                        listener.loadPinAndMacKeySuccess();
                    }
                });
            }
        });
    }

    /** Card reading runs in ToPayLandiService. */
    @Override
    public void readCard(String amount) {
    }

    /**
     * Does nothing and calls no listener method.
     */
    @Override
    public void getPin() {
    }

    @Override
    public void encryptPin() {
    }

    @Override
    public String generateMac(String macXORSource) {
        // Always returns null; no MAC is computed here.
        return null;
    }

    @Override
    public void clearAids() {
        landiMPOS.clearAids(new BasicReaderListeners.ClearAidsListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.clearAIDsFail();
            }

            @Override
            public void onClearAidsSucc() {
                // Resetting here makes the next addAid start from the first entry.
                index = 0;
                listener.clearAIDsSuccess();
            }
        });
    }

    /** Adds every AID of AppConfig.LANDI_AID in turn, then reports once. */
    @Override
    public void addAid() {
        // Each success moves index on and calls addAid again. With 3 entries, indexes 0, 1 and 2
        // are loaded, then index reaches 3, is reset to 0, and addAIDsSuccess fires once. An empty
        // array throws on the first access. After an error index stays put, so a retry without
        // clearAids resumes at the entry that failed.
        landiMPOS.AddAid(Utils.hexString2ByteArray(AppConfig.LANDI_AID[index]), new BasicReaderListeners.AddAidListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.addAIDsFail();
            }

            @Override
            public void onAddAidSucc() {
                index++;
                if (index >= AppConfig.LANDI_AID.length) {
                    index = 0;
                    listener.addAIDsSuccess();
                } else {
                    addAid();
                }
            }
        });
    }

    @Override
    public void clearPubKey() {
        landiMPOS.clearPubKey(new BasicReaderListeners.ClearPubKeysListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.clearPublicKeyFail();
            }

            @Override
            public void onClearPubKeysSucc() {
                // Resetting here makes the next addPubKey start from the first key.
                index = 0;
                listener.clearPublicKeySuccess();
            }
        });
    }

    /** Adds every key of AppConfig.LANDI_PUBLIC_KEY in turn, then reports once. */
    @Override
    public void addPubKey() {
        // Walks AppConfig.LANDI_PUBLIC_KEY the same way addAid walks the AIDs, sharing the same
        // index.
        landiMPOS.addPubKey(Utils.hexString2ByteArray(AppConfig.LANDI_PUBLIC_KEY[index]), new BasicReaderListeners.AddPubKeyListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                listener.addPublicKeyFail();
            }

            @Override
            public void onAddPubKeySucc() {
                index++;
                if (index >= AppConfig.LANDI_PUBLIC_KEY.length) {
                    index = 0;
                    listener.addPublicKeySuccess();
                } else {
                    addPubKey();
                }
            }
        });
    }
}
