// Stand-in for the firmware of a DongLian (P27/P84/WM31) reader: the other end of BlueCom and
// BleConnectDevice. It reads the command frames that DCPackageOrder builds and answers in the same
// frame (status "00" and TLV data as BlueManager reads them), working on the shared stand-in reader
// standin.reader.VirtualReader with the test card: device info, master and working keys, batch
// and serial, AIDs and CA keys, the card wait, magnetic-stripe and chip/contactless reads, PIN
// block (of a PIN typed on the phone or on the reader's keypad), MAC, battery and cancel. Status
// "07" is a timeout; commands it does not know get "FF".
package com.zaldalia.p27.lib.bluetooth3;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import standin.reader.TestCard;
import standin.reader.VirtualReader;

public class P27Reader {
    private static final P27Reader INSTANCE = new P27Reader();

    public static P27Reader get() {
        return INSTANCE;
    }

    /** One command frame in, one answer frame out (null for frames that get no answer). */
    public synchronized byte[] onBytes(byte[] frame) {
        if (frame == null || frame.length < 10) {
            return null;
        }
        int bodyLen = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        if (frame.length < 4 + bodyLen + 2) {
            return null;
        }
        char type = (char) (frame[4] & 0xff);
        char c1 = (char) (frame[5] & 0xff);
        char c2 = (char) (frame[6] & 0xff);
        char ssc = (char) (frame[7] & 0xff);
        byte[] data = new byte[bodyLen - 4];
        System.arraycopy(frame, 8, data, 0, data.length);
        byte[] reply = handle(c1, c2, data);
        if (reply == null) {
            return null;
        }
        return frame(type, c1, c2, ssc, reply);
    }

    private final VirtualReader reader = VirtualReader.get();
    /** The card read by the last card wait, and the amount of its trade. */
    private VirtualReader.CardRead card;
    private BigDecimal amount = BigDecimal.ZERO;

    /** Status (two chars) and TLV data of the answer to one command. */
    protected byte[] handle(char c1, char c2, byte[] data) {
        Map<String, byte[]> in = tlvs(data);
        int cmd = (c1 << 8) | c2;
        switch (cmd) {
            case 0xF101: // device information
                return ok(tlv("01", ascii(reader.serialNumber())) + tlv("06", ascii(reader.serialNumber())));
            case 0x1E03: { // terminal master key: key, 8 zero bytes, check value
                byte[] k = in.get("01");
                if (k == null || k.length < 20) {
                    return status("01");
                }
                return reader.loadMasterKey(part(k, 0, 8), part(k, 16, 20)) ? ok("") : status("01");
            }
            case 0x1E04: { // working keys: 03, PIN key (20 bytes), MAC key (20 bytes)
                byte[] k = in.get("01");
                if (k == null || k.length < 41 || !reader.hasMasterKey()) {
                    return status("01");
                }
                boolean pin = reader.loadWorkKey(VirtualReader.KEY_PIN, part(k, 1, 9), part(k, 17, 21));
                boolean mac = reader.loadWorkKey(VirtualReader.KEY_MAC, part(k, 21, 29), part(k, 37, 41));
                return pin && mac ? ok("") : status("01");
            }
            case 0x1E08: { // batch and serial: 01 batch, 02 serial, 03 both (BCD)
                String[] bt = reader.batchAndTrace();
                String which = hex(in.get("01"));
                String v = "01".equals(which) ? bt[0] : "02".equals(which) ? bt[1] : bt[0] + bt[1];
                return ok(tlv("01", VirtualReader.hex(v)));
            }
            case 0x1E07: { // load batch and serial: flag then BCD digits
                String v = hex(in.get("01"));
                if (v.length() < 2) {
                    return status("01");
                }
                String flag = v.substring(0, 2);
                String digits = v.substring(2);
                String[] bt = reader.batchAndTrace();
                if ("03".equals(flag) && digits.length() >= 12) {
                    reader.setBatchAndTrace(digits.substring(0, 6), digits.substring(6, 12));
                } else if ("01".equals(flag) && digits.length() >= 6) {
                    reader.setBatchAndTrace(digits.substring(0, 6), bt[1]);
                } else if ("02".equals(flag) && digits.length() >= 6) {
                    reader.setBatchAndTrace(bt[0], digits.substring(0, 6));
                } else {
                    return status("01");
                }
                return ok("");
            }
            case 0x1C02: // AID list: 01 clear, 02 add
                if ("01".equals(hex(in.get("01")))) {
                    reader.clearAids();
                } else {
                    reader.addAid(in.get("02"));
                }
                return ok("");
            case 0x1C01: // CA public keys: 01 clear, 02 add
                if ("01".equals(hex(in.get("01")))) {
                    reader.clearPublicKeys();
                } else {
                    reader.addPublicKey(in.get("02"));
                }
                return ok("");
            case 0xD121: // wait for a card: 01 mode, 02 timeout (s), 03 amount, 04 date
                return waitCard(in);
            case 0xD122: // magnetic stripe: card number, expiry, track 2
                if (card == null) {
                    return status("01");
                }
                return ok(tlv("01", new byte[]{0}) + tlv("05", bcdF(card.pan)) + tlv("06", VirtualReader.hex(card.expiry))
                        + tlv("08", new byte[]{1}) + tlv("0A", bcdF(card.track2.replace('=', 'D'))));
            case 0x1C05: // contact chip trade
            case 0x1C08: // contactless trade
                return chipTrade();
            case 0x1C07: // end of the chip trade
                return ok(tlv("01", new byte[]{0}));
            case 0x1A21: { // PIN block: 01 the PIN block without PAN, 02 key type
                byte[] noPan = in.get("01");
                if (noPan == null || noPan.length != 8 || card == null || !reader.hasWorkKey(VirtualReader.KEY_PIN)) {
                    return status("01");
                }
                byte[] block = noPan.clone();
                String pan = card.pan;
                byte[] p = VirtualReader.hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
                for (int i = 0; i < 8; i++) {
                    block[i] ^= p[i];
                }
                return ok(tlv("01", reader.encryptPinBlock(block)));
            }
            case 0x1E21: { // PIN on the reader's keypad (01 timeout, 02 card type, 03 PIN flag, 04 amount):
                // 01 the outcome (00 cancelled), 02 the PIN block of the test card's PIN
                if (card == null || !reader.hasWorkKey(VirtualReader.KEY_PIN)) {
                    return status("01");
                }
                if (TestCard.current().isCancelled()) {
                    return ok(tlv("01", new byte[]{0}));
                }
                return ok(tlv("01", new byte[]{1}) + tlv("02", reader.enterPin(card.pan)));
            }
            case 0x1E05: { // MAC over 01
                if (!reader.hasWorkKey(VirtualReader.KEY_MAC)) {
                    return status("01");
                }
                return ok(tlv("01", reader.mac(in.get("01") == null ? new byte[0] : in.get("01"))));
            }
            case 0x1D10: // battery: level 3 of 4
                return ok(tlv("01", new byte[]{0x00, 0x03}));
            case 0x1D08: // cancel the trade in progress
                reader.cancel();
                return ok("");
            default:
                return status("FF");
        }
    }

    private byte[] waitCard(Map<String, byte[]> in) {
        byte[] t = in.get("02");
        long seconds = t == null || t.length == 0 ? 30 : t[t.length - 1] & 0xff;
        try {
            amount = new BigDecimal(hex(in.get("03"))).movePointLeft(2);
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        card = null;
        VirtualReader.ReadOutcome outcome = reader.waitForCard(seconds * 1000L, amount);
        if (outcome.cancelled) {
            return ok(tlv("01", new byte[]{4}));
        }
        if (outcome.card == null) {
            return status("07");
        }
        card = reader.readFor(amount);
        byte how = TestCard.KIND_SWIPE.equals(card.kind) ? (byte) 1 : TestCard.KIND_NFC.equals(card.kind) ? (byte) 3 : (byte) 2;
        return ok(tlv("01", new byte[]{how}));
    }

    /** The chip data BlueManager builds field 55 from, with the card's track 2, number and sequence. */
    private byte[] chipTrade() {
        if (card == null || TestCard.KIND_SWIPE.equals(card.kind)) {
            return status("06");
        }
        Map<String, byte[]> chip = tlvs(VirtualReader.hex(card.icData));
        StringBuilder inner = new StringBuilder();
        for (Map.Entry<String, byte[]> e : chip.entrySet()) {
            byte[] v = e.getValue();
            if ("9F41".equals(e.getKey()) && v.length == 4) {
                v = part(v, 2, 4);
            }
            inner.append(tlv(e.getKey(), v));
        }
        inner.append(tlv("57", bcdF(card.track2.replace('=', 'D'))));
        inner.append(tlv("5A", bcdF(card.pan)));
        inner.append(tlv("5F34", VirtualReader.hex(card.cardSequenceNumber.isEmpty() ? "00" : card.cardSequenceNumber.substring(card.cardSequenceNumber.length() - 2))));
        inner.append(tlv("5F24", VirtualReader.hex(card.expiry + "31")));
        inner.append(tlv("DF75", new byte[]{0x09}));
        return ok(tlv("01", VirtualReader.hex(inner.toString())));
    }

    // ------------------------------------------------------------ helpers

    private static byte[] status(String s) {
        return new byte[]{(byte) s.charAt(0), (byte) s.charAt(1)};
    }

    private static byte[] ok(String tlvHex) {
        byte[] body = VirtualReader.hex(tlvHex);
        byte[] out = new byte[2 + body.length];
        out[0] = '0';
        out[1] = '0';
        System.arraycopy(body, 0, out, 2, body.length);
        return out;
    }

    private static String tlv(String tag, byte[] value) {
        int n = value.length;
        String len = n < 0x80 ? String.format(Locale.US, "%02X", n)
                : n < 0x100 ? String.format(Locale.US, "81%02X", n) : String.format(Locale.US, "82%04X", n);
        return tag + len + VirtualReader.hexString(value);
    }

    /** Digits as BCD, an odd count padded with F. */
    private static byte[] bcdF(String digits) {
        return VirtualReader.hex(digits.length() % 2 == 0 ? digits : digits + "F");
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] part(byte[] b, int from, int to) {
        return java.util.Arrays.copyOfRange(b, from, Math.min(to, b.length));
    }

    private static String hex(byte[] b) {
        return b == null ? "" : VirtualReader.hexString(b);
    }

    /** BER-TLV items by upper-case hex tag. */
    private static Map<String, byte[]> tlvs(byte[] data) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        int i = 0;
        while (data != null && i < data.length) {
            int start = i;
            boolean more = (data[i] & 0x1f) == 0x1f;
            i++;
            while (more && i < data.length) {
                more = (data[i] & 0x80) != 0;
                i++;
            }
            if (i >= data.length) {
                break;
            }
            String tag = VirtualReader.hexString(part(data, start, i));
            int len = data[i++] & 0xff;
            if (len == 0x81) {
                len = data[i++] & 0xff;
            } else if (len == 0x82) {
                len = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
                i += 2;
            }
            len = Math.min(len, data.length - i);
            out.put(tag, part(data, i, i + len));
            i += len;
        }
        return out;
    }

    static byte[] frame(char type, char c1, char c2, char ssc, byte[] reply) {
        int bodyLen = 4 + reply.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('L');
        out.write('K');
        out.write(bodyLen >> 8);
        out.write(bodyLen);
        out.write(type);
        out.write(c1);
        out.write(c2);
        out.write(ssc);
        out.write(reply, 0, reply.length);
        out.write(0x03);
        byte[] b = out.toByteArray();
        int lrc = 0;
        for (int i = 2; i < b.length; i++) {
            lrc ^= b[i] & 0xff;
        }
        out.write(lrc);
        return out.toByteArray();
    }
}
