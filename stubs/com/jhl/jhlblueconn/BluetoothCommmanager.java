// Stand-in for the JHL (A80/M60-A) reader SDK class com.jhl.jhlblueconn.BluetoothCommmanager: written
// from the calls in com.talnerel.payment.core.manager.BluetoothPosManager. Commands run on the SDK's
// worker thread and answer through BlueStateListenerCallback from standin.reader.VirtualReader.
package com.jhl.jhlblueconn;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class BluetoothCommmanager {
    private static final int SLOT_BATCH = 0x6001;
    private static final int SLOT_SERIAL = 0x6002;
    private static BluetoothCommmanager instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final VirtualReader reader = VirtualReader.get();
    private BlueStateListenerCallback callback;
    private Context context;
    private boolean connected;
    private String lastPan;

    private BluetoothCommmanager() {
    }

    public static synchronized BluetoothCommmanager getInstance(BlueStateListenerCallback callback, Context context) {
        if (instance == null) {
            instance = new BluetoothCommmanager();
        }
        instance.callback = callback;
        instance.context = context;
        return instance;
    }

    public boolean isBTConnected() {
        return connected && reader.isConnected();
    }

    public void connect(final String address) {
        worker.execute(() -> {
            connected = address != null && BluetoothAdapter.checkBluetoothAddress(address) && reader.connect(address, null);
            if (connected) {
                callback.onBluetoothConected();
            } else {
                callback.onBluetoothConectedFail();
            }
        });
    }

    public void disconnect() {
        worker.execute(() -> {
            boolean was = connected;
            connected = false;
            reader.disconnect();
            if (was) {
                callback.onBluetoothDisconnected();
            }
        });
    }

    /** Releases what the link held; the next connect opens it again. */
    public void closeResource() {
        connected = false;
    }

    public void cancel() {
        reader.cancel();
    }

    public void getSN() {
        worker.execute(() -> {
            Map<String, String> info = new HashMap<>();
            if (isBTConnected()) {
                info.put("SN", reader.serialNumber());
            }
            callback.onDeviceInfo(info);
        });
    }

    /** Terminal master key: 8 bytes encrypted under the transport key, then a 4-byte check value. */
    public void loadMainKey(final byte[] keyAndCheck) {
        worker.execute(() -> {
            boolean ok = false;
            if (isBTConnected() && keyAndCheck != null && keyAndCheck.length >= 8) {
                byte[] key = new byte[8];
                System.arraycopy(keyAndCheck, 0, key, 0, 8);
                byte[] check = new byte[Math.max(0, Math.min(4, keyAndCheck.length - 8))];
                System.arraycopy(keyAndCheck, 8, check, 0, check.length);
                ok = reader.loadMasterKey(key, check);
            }
            callback.onLoadMasterKeySucc(ok);
        });
    }

    /** PIN and MAC keys as hex: 16 key digits then 8 check digits each. */
    public void loadMacKey(final String pinKey, final String macKey) {
        worker.execute(() -> {
            boolean ok = isBTConnected() && load(VirtualReader.KEY_PIN, pinKey) && load(VirtualReader.KEY_MAC, macKey);
            callback.onLoadWorkKeySucc(ok);
        });
    }

    private boolean load(int type, String keyAndCheck) {
        return keyAndCheck != null && keyAndCheck.length() >= 16
                && reader.loadWorkKey(type, VirtualReader.hex(keyAndCheck.substring(0, 16)), VirtualReader.hex(keyAndCheck.substring(16)));
    }

    public void readBatchNoAndSerailNo() {
        worker.execute(() -> {
            if (!isBTConnected()) {
                callback.getGetSucess(false, null, null);
                return;
            }
            byte[] b = reader.read(SLOT_BATCH);
            byte[] s = reader.read(SLOT_SERIAL);
            callback.getGetSucess(true, b == null ? "000001" : new String(b), s == null ? "000001" : new String(s));
        });
    }

    public void writeBatchNo(final String batchNo, final String serialNo) {
        worker.execute(() -> {
            boolean ok = isBTConnected();
            if (ok) {
                reader.store(SLOT_BATCH, batchNo.getBytes());
                reader.store(SLOT_SERIAL, serialNo.getBytes());
            }
            callback.onSetSucc(ok);
        });
    }

    /** MAC of the data (hex) with the MAC key, answered through getMacSucess. */
    public void generateMac(final String hexData) {
        worker.execute(() -> {
            if (!isBTConnected()) {
                callback.getMacSucess("");
                return;
            }
            callback.getMacSucess(VirtualReader.hexString(reader.mac(VirtualReader.hex(hexData))));
        });
    }

    /** The older form: timeout in milliseconds (the older reader services pass 15000). */
    public void readCard(final long timeoutMillis, final long amountFen) {
        readCard((int) (timeoutMillis / 1000), amountFen);
    }

    /**
     * Waits for the card (timeout in seconds, amount in fen). The card comes through onReadCardData;
     * an M60-A then takes the PIN on its keypad and sends it through swipPinSucess.
     */
    public void readCard(final int timeoutSeconds, final long amountFen) {
        worker.execute(() -> {
            if (!isBTConnected()) {
                callback.onError(-1, "device not connected");
                return;
            }
            callback.onWaitingForCardSwipe();
            VirtualReader.ReadOutcome out = reader.waitForCard(timeoutSeconds * 1000L, BigDecimal.valueOf(amountFen).movePointLeft(2));
            if (out.card == null) {
                if (out.cancelled) {
                    callback.onError(-2, "用户取消");
                } else {
                    callback.onTimeout();
                }
                return;
            }
            VirtualReader.CardRead c = out.card;
            lastPan = c.pan;
            Map<String, String> map = new HashMap<>();
            map.put("PAN", c.pan);
            map.put("SzEntryMode", TestCard.KIND_SWIPE.equals(c.kind) ? "0200" : TestCard.KIND_NFC.equals(c.kind) ? "0700" : "0500");
            map.put("Track2", c.track2.replace('=', 'D'));
            map.put("Downgrad", "0");
            if (!TestCard.KIND_SWIPE.equals(c.kind)) {
                map.put("PanSeqNo", c.cardSequenceNumber);
                map.put("Track55", c.icData);
                map.put("ExpireDate", c.expiry);
            }
            callback.onReadCardData(map);
            if (reader.getName().startsWith("M60-A")) {
                TestCard card = TestCard.current();
                if (card.isCancelled()) {
                    callback.onError(-2, "用户取消");
                } else {
                    callback.swipPinSucess(VirtualReader.hexString(reader.enterPin(c.pan)));
                }
            }
        });
    }

    /** Encrypts a PIN typed on the phone for the last card; the block comes through swipPinSucess. */
    public static void encryptPin(final String pin) {
        final BluetoothCommmanager m = instance;
        if (m == null) {
            return;
        }
        m.worker.execute(() -> m.callback.swipPinSucess(
                VirtualReader.hexString(m.reader.encryptPinBlock(VirtualReader.pinBlock(pin, m.lastPan)))));
    }
}
