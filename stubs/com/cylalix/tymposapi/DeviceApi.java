// Stand-in for the Tianyu (TY711/TY633) reader SDK class com.cylalix.tymposapi.DeviceApi: written
// from the calls in com.talnerel.payment.core.manager.WhtyManager. Its commands block and answer
// from standin.reader.VirtualReader; connect and disconnect also report to the IDeviceDelegate.
// The link is the reader's: a new DeviceApi sees the reader connected as long as it is.
package com.cylalix.tymposapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class DeviceApi {
    private static final int SLOT_BATCH_FLOW = 0x7001;

    private final Context context;
    private final VirtualReader reader = VirtualReader.get();
    private IDeviceDelegate delegate;
    private String channel;
    private String lastPan;

    public DeviceApi(Context context) {
        this.context = context;
    }

    public void setDelegate(IDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Chooses the link ("BlueToothDevice", "AudioDevice"); only Bluetooth reaches the reader.
     * Answers whether the link can be used.
     */
    public boolean initDevice(String channel) {
        this.channel = channel;
        return "BlueToothDevice".equals(channel);
    }

    public void connectDevice(String address) {
        boolean connected = "BlueToothDevice".equals(channel) && address != null
                && BluetoothAdapter.checkBluetoothAddress(address) && reader.connect(address, null);
        if (delegate != null) {
            delegate.onConnectedDevice(connected);
        }
    }

    public Boolean disconnectDevice() {
        boolean was = reader.isConnected();
        reader.disconnect();
        if (delegate != null) {
            delegate.onDisconnectedDevice(was);
        }
        return was;
    }

    public boolean isConnected() {
        return reader.isConnected();
    }

    /** Stops a card read that is waiting (readCard then answers errorCode 8005). */
    public void cancel() {
        reader.cancel();
    }

    public String getDeviceSN() {
        check();
        return reader.serialNumber();
    }

    /** Terminal master key: 8 bytes encrypted under the transport key, then a 4-byte check value. */
    public boolean updateMainKey(byte[] keyAndCheck) {
        if (!isConnected() || keyAndCheck == null || keyAndCheck.length < 8) {
            return false;
        }
        byte[] key = new byte[8];
        System.arraycopy(keyAndCheck, 0, key, 0, 8);
        byte[] check = new byte[Math.max(0, Math.min(4, keyAndCheck.length - 8))];
        System.arraycopy(keyAndCheck, 8, check, 0, check.length);
        boolean ok = reader.loadMasterKey(key, check);
        if (delegate != null) {
            delegate.onUpdateMainKey(ok);
        }
        return ok;
    }

    /**
     * Working keys as hex (16 key digits then 8 check digits): track key, PIN key, MAC key; a null
     * key is left as it is. Returns the outcome of each.
     */
    public boolean[] updateWorkingKey(String trackKey, String pinKey, String macKey) {
        boolean[] results = {load(VirtualReader.KEY_TRACK, trackKey), load(VirtualReader.KEY_PIN, pinKey), load(VirtualReader.KEY_MAC, macKey)};
        if (delegate != null) {
            delegate.onUpdateWorkingKey(results);
        }
        return results;
    }

    private boolean load(int type, String keyAndCheck) {
        if (keyAndCheck == null) {
            return true;
        }
        if (!isConnected() || keyAndCheck.length() < 16) {
            return false;
        }
        return reader.loadWorkKey(type, VirtualReader.hex(keyAndCheck.substring(0, 16)), VirtualReader.hex(keyAndCheck.substring(16)));
    }

    public boolean clearAID() {
        if (!isConnected()) {
            return false;
        }
        reader.clearAids();
        return true;
    }

    public boolean clearRID() {
        if (!isConnected()) {
            return false;
        }
        reader.clearPublicKeys();
        return true;
    }

    /** Loads one AID or CA public key (TLV hex); a key is told apart by its RID tag DF02 (modulus). */
    public boolean updateAID(String tlvHex) {
        if (!isConnected() || tlvHex == null || tlvHex.isEmpty()) {
            return false;
        }
        byte[] data = VirtualReader.hex(tlvHex);
        if (tlvHex.contains("9F22")) {
            reader.addPublicKey(data);
        } else {
            reader.addAid(data);
        }
        return true;
    }

    /** Batch number and trace number, 6 digits each; "FFFFFFFFFFFF" while none were written. */
    public String getBatchAndFlow() {
        check();
        byte[] v = reader.read(SLOT_BATCH_FLOW);
        return v == null ? "FFFFFFFFFFFF" : new String(v);
    }

    public boolean updateBatchAndFlow(String batchAndFlow) {
        if (!isConnected() || batchAndFlow == null || !batchAndFlow.matches("\\d{12}")) {
            return false;
        }
        reader.store(SLOT_BATCH_FLOW, batchAndFlow.getBytes());
        return true;
    }

    /**
     * Waits for the card. amount: 12 digits of fen; time: yyMMddHHmmss. Answers errorCode 9000 with
     * the card (cardType 00 stripe, 01 chip, 02 contactless), 8005 cancelled, 8004 timed out.
     * The TY711 takes the PIN on its keypad: "pin" is the encrypted PIN block.
     */
    public Map<String, String> readCard(String amount, String time, byte transType, byte timeoutSeconds, byte cardModes) {
        HashMap<String, String> map = new HashMap<>();
        if (!isConnected()) {
            map.put("errorCode", "8001");
            return map;
        }
        BigDecimal yuan = new BigDecimal(amount).movePointLeft(2);
        VirtualReader.ReadOutcome out = reader.waitForCard((timeoutSeconds & 0xff) * 1000L, yuan);
        if (out.card == null) {
            map.put("errorCode", out.cancelled ? "8005" : "8004");
            return map;
        }
        VirtualReader.CardRead c = out.card;
        lastPan = c.pan;
        map.put("errorCode", "9000");
        map.put("cardType", TestCard.KIND_SWIPE.equals(c.kind) ? "00" : TestCard.KIND_NFC.equals(c.kind) ? "02" : "01");
        map.put("cardNumber", c.pan);
        map.put("encTrack2Ex", c.track2.replace('=', 'D'));
        if (!TestCard.KIND_SWIPE.equals(c.kind)) {
            map.put("expiryDate", c.expiry + "31");
            map.put("cardSeqNum", c.cardSequenceNumber);
            map.put("icData", c.icData);
        }
        if (reader.getName() != null && reader.getName().startsWith("TY711")) {
            TestCard card = TestCard.current();
            map.put("pin", card.isCancelled() ? "" : VirtualReader.hexString(reader.enterPin(c.pan)));
        }
        if (delegate != null) {
            delegate.onReadCard(map);
        }
        return map;
    }

    /** Encrypts a PIN typed on the phone for the last card read (hex PIN block). */
    public String getEncPinblock(String pin) {
        check();
        return VirtualReader.hexString(reader.encryptPinBlock(VirtualReader.pinBlock(pin, lastPan)));
    }

    /** MAC of the data with the MAC key (hex). */
    public String getMacWithMKIndex(int mainKeyIndex, byte[] data) {
        check();
        byte[] mac = reader.mac(data);
        if (delegate != null) {
            delegate.onGetMacWithMKIndex(mac);
        }
        return VirtualReader.hexString(mac);
    }

    private void check() {
        if (!isConnected()) {
            throw new IllegalStateException("device not connected");
        }
    }
}
