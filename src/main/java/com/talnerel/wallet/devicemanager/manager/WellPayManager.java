/*
 * Adapts a reader driven through MposReader to PosDeviceManager, passing results to
 * PosResultListener. init fetches the MposReader instance that every other method uses. connect
 * and disconnect run on worker threads. connect hands this object to connectDeviceWithBluetooth,
 * so connection results return through the ConnectDeviceListener callbacks at the end. Batch and
 * serial numbers are kept on the device as a TerminalBaseParam rather than as one concatenated
 * string.
 */
package com.talnerel.wallet.devicemanager.manager;

import android.content.Context;
import android.util.Log;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.devicemanager.PosDeviceManager;
import com.talnerel.wallet.devicemanager.PosResultListener;
import com.talnerel.wallet.util.Utils;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.MposDeviceInfo;
import com.fennevia.xms.mpos.reader.MposReader;
import com.fennevia.xms.mpos.reader.PublicInterface;
import com.fennevia.xms.mpos.reader.TerminalBaseParam;

public class WellPayManager implements PosDeviceManager, PublicInterface.ConnectDeviceListener {

    public WellPayManager(Context context, PosResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private MposReader reader;
    private Context context;
    private PosResultListener listener;
    /**
     * 批次号
     */
    private String batchNo;
    /**
     * 系统流水号
     */
    private String systemTrackingNumber;

    @Override
    public void init() {
        reader = MposReader.getInstance(context);
    }

    @Override
    public boolean isConnect() {
        return reader.isConnect();
    }

    @Override
    public void disconnect() {
        new Thread() {
            @Override
            public void run() {
                // Runs off the caller's thread and reports nothing itself.
                reader.disconnectLink();
            }
        }.start();
    }

    @Override
    public void cancel() {
        reader.cancelTrade();
    }

    @Override
    public void connect(final DevInfo chooseDevice) {
        new Thread() {
            @Override
            public void run() {
                //蓝牙连接
                reader.connectDeviceWithBluetooth(chooseDevice.getId(), WellPayManager.this);
            }
        }.start();
    }

    @Override
    public void getSn() {
        // Runs synchronously. The CSN field is reported as the serial, and null or empty counts as
        // failure.
        MposDeviceInfo info = reader.getDeviceInfo();
        String sn = info.getCSN();
        if (null != sn && !sn.isEmpty()) {
            listener.getSnSuccess(sn);
        } else {
            listener.getSnFail();
        }
    }

    @Override
    public void readBatchNoAndSerailNo() {
        TerminalBaseParam param = reader.getTerminalBaseParam();
        batchNo = param.getBathcNO();
        systemTrackingNumber = param.getSerialNO();
        // Both values must be non-null and non-empty, otherwise failure is reported. No default
        // values are written on this path.
        if ((null != batchNo && !batchNo.equals("")) && (null != systemTrackingNumber && !systemTrackingNumber.equals(""))) {
            listener.readBatchNoAndSerailNoSuccess(batchNo, systemTrackingNumber);
        } else {
            listener.readBatchNoAndSerailNoFail();
        }
    }

    @Override
    public void writeBatchNoAndSerailNo(String BatchNo, String SerailNo) {
        try {
            // The serial is stored one higher than the one passed, e.g. 000099 becomes 100 before
            // formatting. The batch is stored unchanged.
            systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(SerailNo) + 1);
            TerminalBaseParam param = new TerminalBaseParam();
            param.setBathcNO(BatchNo);
            param.setSerialNO(systemTrackingNumber);
            boolean flag = reader.setTerminalBaseParam(param);
            if (flag) {
                listener.writeBatchNoAndSerailNoSuccess(BatchNo, systemTrackingNumber);
            } else {
                listener.writeBatchNoAndSerailNoFail();
            }
        } catch (Exception e) {
            // On this path the exception reaches the listener only through catchException;
            // writeBatchNoAndSerailNoFail is not called.
            listener.catchException("更新批次流水异常：", Log.getStackTraceString(e));
        }
    }

    @Override
    public void loadMainKey(final String mainKey) {
        new Thread() {
            @Override
            public void run() {
                // The first 16 hex characters are doubled into a 32-character key, and characters
                // 16 to 24 form the check value. The input therefore needs at least 24 characters,
                // and anything beyond 24 is ignored.
                StringBuilder builder = new StringBuilder(mainKey.substring(0, 16));
                builder.append(mainKey.substring(0, 16));
                boolean flag = reader.loadKey(PublicInterface.KeyType.MASTER_KEY, StringUtil.hexStr2Bytes(builder.toString()), StringUtil.hexStr2Bytes(mainKey.substring(16, 24)));
                if (flag) {
                    listener.loadMainKeySuccess();
                } else {
                    listener.loadMainKeyFail();
                }
            }
        }.start();
    }

    @Override
    public void loadPinAndMacKey(String pinMacKey) {
        // Writes nothing. It only tells the listener to start the PIN-key step handled by
        // loadPinKey and loadMacKey.
        listener.toLoadPinKey();
    }

    @Override
    public void loadPinKey(String pinKey, String wkeyChecksum_pin) {
        // The whole PIN key is doubled, so a 16-character key becomes 32 hex characters before
        // conversion. The checksum is converted as given.
        StringBuilder builder = new StringBuilder(pinKey);
        builder.append(pinKey);
        boolean flag = reader.loadKey(PublicInterface.KeyType.PIN_KEY, StringUtil.hexStr2Bytes(builder.toString()), StringUtil.hexStr2Bytes(wkeyChecksum_pin));
        if (flag) {
            listener.loadPinKeySuccess();
        } else {
            listener.loadPinKeyFail();
        }
    }

    @Override
    public void loadMacKey(String macKey, String wkeyChecksum_mac) {
        // Uses the same doubling as loadPinKey, with the result loaded as MAC_KEY.
        StringBuilder builder = new StringBuilder(macKey);
        builder.append(macKey);
        boolean flag = reader.loadKey(PublicInterface.KeyType.MAC_KEY, StringUtil.hexStr2Bytes(builder.toString()), StringUtil.hexStr2Bytes(wkeyChecksum_mac));
        if (flag) {
            listener.loadMacKeySuccess();
        } else {
            listener.loadMacKeyFail();
        }
    }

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

    @Override
    public void clearAids() {

    }

    @Override
    public void addAid() {

    }

    @Override
    public void clearPubKey() {

    }

    @Override
    public void addPubKey() {

    }

    @Override
    public void deviceDisconnect() {
        // Reached through the listener that connect passes to connectDeviceWithBluetooth.
        listener.disConnectSuccess();
    }

    @Override
    public void connectSuccess() {
        listener.connectResuleSuccess();
    }

    @Override
    public void connectFailed(String message) {
        // The failure message is dropped; only connectResultFail reaches the listener.
        listener.connectResultFail();
    }
}
