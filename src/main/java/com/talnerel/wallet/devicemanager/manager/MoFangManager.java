/*
 * Implements PosDeviceManager on the MoFang reader through static Controler calls that block and
 * return result objects. connect and getSn start their own threads. The batch and trace, key
 * loading, disconnect and cancel methods call Controler on the caller's thread and call the
 * listener before they return. Separate PIN and MAC loading does nothing, and the AID and
 * public-key steps report success without touching the reader.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.service.InitialMoFangService;
import com.talnerel.wallet.util.Utils;

/**
 * Drives a MoFang MP60 reader over Bluetooth through Controler, with the key layouts of the MoFang
 * initialization (InitialMoFangService). Controler calls block, so each step runs on a worker
 * thread and reports to the PosResultListener from there.
 */
public class MoFangManager implements PosDeviceManager {
    private static final String TAG = "MoFangManager";

    private final Context context;
    private final PosResultListener listener;

    public MoFangManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void init() {
        OApplication.MFInit();
    }

    @Override
    public boolean isConnect() {
        // Asks Controler directly; no connection flag is kept here.
        return Controler.posConnected();
    }

    @Override
    public void disconnect() {
        // Success is reported straight after the call, without checking any result.
        Controler.disconnectPos();
        listener.disConnectSuccess();
    }

    @Override
    public void cancel() {
        Controler.ResetPos();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        new Thread() {
            @Override
            public void run() {
                // Blocking connect by the chosen device's id; only bConnected decides which
                // callback fires.
                ConnectPosResult rc = Controler.connectPos(chooseDevice.getId());
                if (rc.bConnected) {
                    listener.connectResuleSuccess();
                } else {
                    listener.connectResultFail();
                }
            }
        }.start();
    }

    @Override
    public void getSn() {
        new Thread() {
            @Override
            public void run() {
                ReadPosInfoResult result = Controler.ReadPosInfo();
                // Needs both a NOERROR result and a non-empty SN.
                if (result.commResult.equals(CommEnum.COMMRET.NOERROR) && result.sn != null && !result.sn.isEmpty()) {
                    listener.getSnSuccess(result.sn);
                } else {
                    listener.getSnFail();
                }
            }
        }.start();
    }

    /** Batch and trace number are kept as one 12-character string; any other length starts at 000001. */
    @Override
    public void readBatchNoAndSerailNo() {
        // Blocking call on the caller's thread.
        GetDeviceParamsResult getResult = Controler.GetDeviceParams();
        if (!getResult.bsucc) {
            listener.readBatchNoAndSerailNoFail();
            return;
        }
        String params = getResult.params;
        // Anything other than exactly 12 characters is replaced and written back before reporting.
        // For example, null becomes "000001000001", which gives batch "000001" and trace "000001";
        // if that write fails, the read is reported as failed.
        if (params == null || params.length() != 12) {
            params = "000001000001";
            if (!Controler.SetDeviceParams(params).bsucc) {
                listener.readBatchNoAndSerailNoFail();
                return;
            }
        }
        listener.readBatchNoAndSerailNoSuccess(params.substring(0, 6), params.substring(6, 12));
    }

    @Override
    public void writeBatchNoAndSerailNo(String batchNo, String systemTrackingNumber) {
        try {
            // For example, batch "000003" with trace "000120" writes "000003" followed by the
            // formatted 121. A non-numeric trace throws and is reported as a write failure.
            String next = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 1);
            SetDeviceParamsResult setResult = Controler.SetDeviceParams(batchNo + next);
            if (setResult.bsucc) {
                listener.writeBatchNoAndSerailNoSuccess(batchNo, next);
            } else {
                listener.writeBatchNoAndSerailNoFail();
            }
        } catch (Exception e) {
            Utils.LogError(TAG, "更新批次流水异常：" + Log.getStackTraceString(e));
            listener.writeBatchNoAndSerailNoFail();
        }
    }

    /** 16 hex digits of key (used for both halves) and 8 of check value. */
    @Override
    public void loadMainKey(String mainKey) {
        // Characters 0 to 16 become the key, passed as both halves of the DOUBLE main key;
        // characters 16 to 24 are the check value. A shorter string throws and nothing here
        // catches it.
        byte[] kek = InitialMoFangService.string2hex(mainKey.substring(0, 16));
        byte[] kvc = InitialMoFangService.string2hex(mainKey.substring(16, 24));
        LoadMainKeyResult result = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0,
                CommEnum.MAINKEYTYPE.DOUBLE, kek, kek, kvc);
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR) && result.loadResult) {
            listener.loadMainKeySuccess();
        } else {
            listener.loadMainKeyFail();
        }
    }

    /**
     * Does nothing and calls no listener method; keys are loaded through loadPinAndMacKey.
     */
    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {
    }

    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {
    }

    /** PIN key (16) and check value (8), then MAC key (16) and check value (8), each key written twice. */
    @Override
    public void loadPinAndMacKey(String pinmackey) {
        String pinKey = pinmackey.substring(0, 16);
        String macKey = pinmackey.substring(24, 40);
        // Needs 48 characters. The PIN part is built from pinKey, pinKey again and its check value
        // at 16 to 24, which is 40 hex digits. The MAC part is built the same way with the check
        // value at 40 to 48. Both parts are merged into one buffer, and its full length is passed
        // to LoadWorkKey.
        byte[] workKey = InitialMoFangService.byteMerger(
                InitialMoFangService.string2hex(pinKey + pinKey + pinmackey.substring(16, 24)),
                InitialMoFangService.string2hex(macKey + macKey + pinmackey.substring(40, 48)));
        LoadWorkKeyResult result = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLE, workKey, workKey.length);
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR) && result.loadResult) {
            listener.loadPinAndMacKeySuccess();
        } else {
            listener.loadPinAndMacKeyFail();
        }
    }

    /** Card reading runs in ToPayMoFangService. */
    @Override
    public void readCard(String amount) {
    }

    @Override
    public void getPin() {
    }

    @Override
    public void encryptPin() {
    }

    @Override
    public String generateMac(String macXORSource) {
        return null;
    }

    /** The MoFang initialization loads no AIDs or public keys: each step reports success. */
    @Override
    public void clearAids() {
        // Reports success at once on the caller's thread.
        listener.clearAIDsSuccess();
    }

    @Override
    public void addAid() {
        listener.addAIDsSuccess();
    }

    @Override
    public void clearPubKey() {
        listener.clearPublicKeySuccess();
    }

    @Override
    public void addPubKey() {
        listener.addPublicKeySuccess();
    }
}
