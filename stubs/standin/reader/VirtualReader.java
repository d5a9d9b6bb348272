// Stand-in helper (no vendor code): the one card reader that every stand-in vendor SDK in stubs/
// drives. It keeps what a real reader keeps (link state, serial number, terminal master key, PIN,
// MAC and track working keys, batch and trace numbers, AIDs and CA public keys, stored data), does
// the reader's own crypto with those keys (DES / 3DES; work keys are checked against their check
// values), and reads the test card of TestCard. Settings (system properties, or environment
// variables in upper case with '_'):
//   standin.reader.name     the reader's Bluetooth name; its prefix is the model (default SM30-STANDIN)
//   standin.reader.address  the reader's Bluetooth address (default 00:11:22:AA:BB:CC); connecting to
//                           any other address fails as with a reader that is not there
//   standin.reader.sn       serial number the reader reports (default: derived from its address)
//   standin.reader.tk       transport key (16 hex) the terminal master key arrives encrypted under;
//                           the stand-in server uses the same setting
//   standin.reader.off      true = the reader cannot be reached (every connect fails)
package standin.reader;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class VirtualReader {
    private static final String TAG = "StandInReader";
    public static final int KEY_PIN = 1;
    public static final int KEY_MAC = 2;
    public static final int KEY_TRACK = 3;

    private static final VirtualReader INSTANCE = new VirtualReader();

    private String address;
    private String name;
    private boolean connected;
    private byte[] masterKey;
    private final Map<Integer, byte[]> workKeys = new HashMap<>();
    private final Map<Integer, byte[]> stored = new HashMap<>();
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> publicKeys = new ArrayList<>();
    private String batchNo = "000001";
    private String traceNo = "000001";
    private volatile boolean cancelled;

    public static VirtualReader get() {
        return INSTANCE;
    }

    /** Card data as the reader hands it over after a read. */
    public static final class CardRead {
        public final String kind;
        public final String pan;
        public final String expiry;
        public final String track2;
        public final String cardSequenceNumber;
        /** Field 55 (IC / contactless) as BER-TLV hex; empty for a swiped card. */
        public final String icData;

        CardRead(TestCard card, BigDecimal amount) {
            kind = card.kind;
            pan = card.pan;
            expiry = card.expiry;
            track2 = card.track2();
            cardSequenceNumber = card.cardSequenceNumber();
            icData = TestCard.KIND_SWIPE.equals(card.kind) ? "" : icData(card, amount);
        }
    }

    /** The test card as read for this amount (the chip data carries the amount). */
    public CardRead readFor(BigDecimal amount) {
        return new CardRead(TestCard.current(), amount);
    }

    // ---------------------------------------------------------------- link

    public static String configuredName() {
        return TestCard.setting("standin.reader.name", "SM30-STANDIN");
    }

    public static String configuredAddress() {
        return TestCard.setting("standin.reader.address", "00:11:22:AA:BB:CC").toUpperCase(Locale.US);
    }

    /** Opens the link to the reader at this address; name overrides the configured name when given. */
    public synchronized boolean connect(String address, String name) {
        if ("true".equalsIgnoreCase(TestCard.setting("standin.reader.off", "false"))
                || address == null || !configuredAddress().equalsIgnoreCase(address)) {
            connected = false;
            return false;
        }
        this.address = address.toUpperCase(Locale.US);
        this.name = name != null && !name.isEmpty() ? name : configuredName();
        connected = true;
        cancelled = false;
        Log.i(TAG, "connected " + this.name + " " + this.address);
        return true;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getAddress() {
        return address != null ? address : configuredAddress();
    }

    public synchronized String getName() {
        return name != null ? name : configuredName();
    }

    public synchronized String serialNumber() {
        String sn = TestCard.setting("standin.reader.sn", "");
        if (!sn.isEmpty()) {
            return sn;
        }
        String base = getAddress().replace(":", "");
        return "SN" + base.toUpperCase(Locale.US);
    }

    public String firmwareVersion() {
        return "1.0.0";
    }

    // ---------------------------------------------------------------- keys

    public static byte[] transportKey() {
        return hex(TestCard.setting("standin.reader.tk", "3131313131313131"));
    }

    /** Loads the terminal master key as it arrives (encrypted under the transport key). */
    public synchronized boolean loadMasterKey(byte[] encrypted, byte[] checkValue) {
        return loadMasterKey(encrypted, checkValue, transportKey());
    }

    public synchronized boolean loadMasterKey(byte[] encrypted, byte[] checkValue, byte[] kek) {
        byte[] clear = kek == null ? encrypted : des(false, kek, encrypted);
        if (!checkMatches(clear, checkValue)) {
            Log.w(TAG, "master key check value mismatch");
            return false;
        }
        masterKey = clear;
        workKeys.clear();
        return true;
    }

    /** Loads a new terminal master key that arrives encrypted under the current one. */
    public synchronized boolean loadMasterKeyUnderMaster(byte[] encrypted, byte[] checkValue) {
        if (masterKey == null) {
            return loadMasterKey(encrypted, checkValue);
        }
        return loadMasterKey(encrypted, checkValue, masterKey);
    }

    /** Encrypts data with the given working key, ECB. */
    public synchronized byte[] encryptWith(int type, byte[] data) {
        byte[] key = workKeys.get(type);
        if (key == null) {
            throw new IllegalStateException("no key " + type);
        }
        return des(true, key, pad8(data));
    }

    public synchronized boolean hasMasterKey() {
        return masterKey != null;
    }

    /** Loads a working key encrypted under the terminal master key and checks its check value. */
    public synchronized boolean loadWorkKey(int type, byte[] encrypted, byte[] checkValue) {
        if (masterKey == null || encrypted == null || encrypted.length % 8 != 0) {
            return false;
        }
        byte[] clear = des(false, masterKey, encrypted);
        if (!checkMatches(clear, checkValue)) {
            Log.w(TAG, "work key " + type + " check value mismatch");
            return false;
        }
        workKeys.put(type, clear);
        return true;
    }

    public synchronized boolean hasWorkKey(int type) {
        return workKeys.containsKey(type);
    }

    private static boolean checkMatches(byte[] clearKey, byte[] checkValue) {
        if (checkValue == null || checkValue.length == 0) {
            return true;
        }
        byte[] kcv = des(true, clearKey, new byte[8]);
        for (int i = 0; i < checkValue.length && i < 8; i++) {
            if (kcv[i] != checkValue[i]) {
                return false;
            }
        }
        return true;
    }

    /** Encrypts a clear ISO 9564 PIN block with the PIN key. */
    public synchronized byte[] encryptPinBlock(byte[] clearBlock) {
        byte[] key = workKeys.get(KEY_PIN);
        if (key == null) {
            throw new IllegalStateException("no PIN key");
        }
        return des(true, key, clearBlock);
    }

    /** The PIN typed on the reader's keypad, as an encrypted ISO 9564 format 0 block. */
    public byte[] enterPin(String pan) {
        return encryptPinBlock(pinBlock(TestCard.current().pin, pan));
    }

    public static byte[] pinBlock(String pin, String pan) {
        String p = String.format(Locale.US, "%02d", pin.length()) + pin;
        while (p.length() < 16) {
            p += "F";
        }
        String digits = pan == null ? "" : pan;
        String panPart = digits.length() >= 13 ? digits.substring(digits.length() - 13, digits.length() - 1) : "000000000000";
        byte[] a = hex(p);
        byte[] b = hex("0000" + panPart);
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }

    /** Encrypts data with the track key (or the PIN key when none is loaded), ECB. */
    public synchronized byte[] encryptData(byte[] data) {
        byte[] key = workKeys.containsKey(KEY_TRACK) ? workKeys.get(KEY_TRACK) : workKeys.get(KEY_PIN);
        if (key == null) {
            throw new IllegalStateException("no data key");
        }
        return des(true, key, pad8(data));
    }

    /**
     * MAC over data with the MAC key: the 8-byte blocks are XORed, the result is written as 16 hex
     * characters, the first 8 are encrypted, XORed with the last 8 and encrypted again; the MAC is
     * the first 8 hex characters of that, as ASCII bytes.
     */
    public synchronized byte[] mac(byte[] data) {
        byte[] key = workKeys.get(KEY_MAC);
        if (key == null) {
            throw new IllegalStateException("no MAC key");
        }
        return macEcb(key, data);
    }

    public static byte[] macEcb(byte[] key, byte[] data) {
        byte[] padded = pad8(data);
        byte[] x = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                x[j] ^= padded[i + j];
            }
        }
        byte[] hx = hexString(x).getBytes();
        byte[] left = java.util.Arrays.copyOfRange(hx, 0, 8);
        byte[] right = java.util.Arrays.copyOfRange(hx, 8, 16);
        byte[] enc = des(true, key, left);
        for (int j = 0; j < 8; j++) {
            enc[j] ^= right[j];
        }
        byte[] out = des(true, key, enc);
        return hexString(out).substring(0, 8).getBytes();
    }

    // ---------------------------------------------------------------- batch, trace, storage

    public synchronized String[] batchAndTrace() {
        return new String[]{batchNo, traceNo};
    }

    public synchronized void setBatchAndTrace(String batch, String trace) {
        if (batch != null && !batch.isEmpty()) {
            batchNo = batch;
        }
        if (trace != null && !trace.isEmpty()) {
            traceNo = trace;
        }
    }

    public synchronized void store(int slot, byte[] data) {
        stored.put(slot, data == null ? null : data.clone());
    }

    public synchronized byte[] read(int slot) {
        byte[] d = stored.get(slot);
        return d == null ? null : d.clone();
    }

    public synchronized void clearAids() {
        aids.clear();
    }

    public synchronized void addAid(byte[] aid) {
        aids.add(aid == null ? new byte[0] : aid.clone());
    }

    public synchronized int aidCount() {
        return aids.size();
    }

    public synchronized void clearPublicKeys() {
        publicKeys.clear();
    }

    public synchronized void addPublicKey(byte[] key) {
        publicKeys.add(key == null ? new byte[0] : key.clone());
    }

    public synchronized int publicKeyCount() {
        return publicKeys.size();
    }

    // ---------------------------------------------------------------- card

    public void cancel() {
        cancelled = true;
    }

    /** Outcome of waiting for a card: the card, or why none came. */
    public static final class ReadOutcome {
        public final CardRead card;
        public final boolean timedOut;
        public final boolean cancelled;

        ReadOutcome(CardRead card, boolean timedOut, boolean cancelled) {
            this.card = card;
            this.timedOut = timedOut;
            this.cancelled = cancelled;
        }
    }

    /**
     * Waits for the test card. A card that is not presented makes the wait run out (the wait is
     * cut to at most 2 s so runs stay short); a cancel ends it at once.
     */
    public ReadOutcome waitForCard(long timeoutMs, BigDecimal amount) {
        cancelled = false;
        TestCard card = TestCard.current();
        if (!isConnected()) {
            return new ReadOutcome(null, false, false);
        }
        if (card.isCancelled()) {
            return new ReadOutcome(null, false, true);
        }
        if (!card.isPresented()) {
            long end = System.currentTimeMillis() + Math.min(Math.max(timeoutMs, 0), 2000);
            while (System.currentTimeMillis() < end && !cancelled) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return new ReadOutcome(null, !cancelled, cancelled);
        }
        return new ReadOutcome(new CardRead(card, amount), false, false);
    }

    private static String icData(TestCard card, BigDecimal amount) {
        long cents = amount == null ? 0 : amount.movePointRight(2).longValue();
        String date = new java.text.SimpleDateFormat("yyMMdd", Locale.US).format(new java.util.Date());
        StringBuilder sb = new StringBuilder();
        sb.append(tlv("9F26", hexString(java.util.Arrays.copyOf(sha(card.pan + cents + date), 8))));
        sb.append(tlv("9F27", "80"));
        sb.append(tlv("9F10", "07010103A0A000010A010000000000" + "0000"));
        sb.append(tlv("9F37", hexString(java.util.Arrays.copyOf(sha(date + cents), 4))));
        sb.append(tlv("9F36", "0001"));
        sb.append(tlv("95", "0000000000"));
        sb.append(tlv("9A", date));
        sb.append(tlv("9C", "00"));
        sb.append(tlv("9F02", String.format(Locale.US, "%012d", cents)));
        sb.append(tlv("5F2A", "0156"));
        sb.append(tlv("82", "7C00"));
        sb.append(tlv("9F1A", "0156"));
        sb.append(tlv("9F03", "000000000000"));
        sb.append(tlv("9F33", "E0E1C8"));
        sb.append(tlv("9F34", "420300"));
        sb.append(tlv("9F35", "22"));
        sb.append(tlv("84", "A000000333010101"));
        sb.append(tlv("9F09", "0020"));
        sb.append(tlv("9F41", "00000001"));
        return sb.toString();
    }

    private static byte[] sha(String s) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes());
        } catch (Exception e) {
            return new byte[32];
        }
    }

    public static String tlv(String tag, String valueHex) {
        return tag + String.format(Locale.US, "%02X", valueHex.length() / 2) + valueHex;
    }

    // ---------------------------------------------------------------- helpers

    public static byte[] des(boolean encrypt, byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            }
            return c.doFinal(pad8(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] pad8(byte[] data) {
        if (data.length % 8 == 0 && data.length > 0) {
            return data;
        }
        return java.util.Arrays.copyOf(data, (data.length / 8 + 1) * 8);
    }

    public static byte[] hex(String s) {
        if (s == null) {
            return new byte[0];
        }
        s = s.replace(" ", "");
        if (s.length() % 2 != 0) {
            s = s + "0";
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String hexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xff));
        }
        return sb.toString();
    }
}
