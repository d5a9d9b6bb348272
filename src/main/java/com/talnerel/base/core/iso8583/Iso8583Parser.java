/*
 * Reads a framed POS message into a UnionPayBean. It skips the 2-byte length, TPDU and header by
 * their lengths without checking the length value, then reads the type and bitmap. Fields 2 to 64
 * are taken in bit order from one shared cursor, each decoded by its Iso8583Fields definition and
 * stored whole or split into subfields. If field 64 is present and a MacProvider is given, the
 * bytes from the type up to field 64 are MACed again and compared.
 */
package com.talnerel.base.core.iso8583;

import com.talnerel.base.core.iso8583.utils.MacCheckException;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Reads a POS message (as Iso8583Packer writes it) into a UnionPayBean. When the message carries a
 * MAC and a MacProvider is given, the MAC is checked: a mismatch throws MacCheckException with
 * errorType 0.
 */
public class Iso8583Parser {
    private static final Charset GBK = Charset.forName("GBK");

    /** The message as hex digits. */
    public static UnionPayBean parse(String hex, MacProvider macProvider) throws Exception {
        // Only null is rejected here; what counts as valid hex is left to Iso8583Fields.unhex.
        if (hex == null) {
            throw new IllegalArgumentException("no message");
        }
        return parse(Iso8583Fields.unhex(hex), macProvider);
    }

    public static UnionPayBean parse(byte[] data, MacProvider macProvider) throws Exception {
        // 23 bytes at least: length 2, TPDU 5, header 6, type 2 and bitmap 8.
        if (data == null || data.length < 2 + 5 + 6 + 2 + 8) {
            throw new IllegalArgumentException("message too short");
        }
        // 2 + 5 + 6 = 13, where the type starts; this is also the start of the MAC input.
        int start = 2 + Iso8583Packer.TPDU.length + Iso8583Packer.HEADER.length;
        // One-element array used as a cursor that take and length move forward, so each field
        // starts where the last one ended.
        int[] pos = {start};
        UnionPayBean bean = new UnionPayBean();
        bean.setMti(Iso8583Fields.hex(take(data, pos, 2)));
        byte[] bitmap = take(data, pos, 8);
        int macStart = -1;
        // Starts at 2, so bit 1 is ignored and no secondary bitmap is read.
        for (int no = 2; no <= 64; no++) {
            if ((bitmap[(no - 1) / 8] & (0x80 >> ((no - 1) % 8))) == 0) {
                continue;
            }
            if (no == 64) {
                // Offset before field 64 is read, so the MAC input ends just before the MAC.
                macStart = pos[0];
            }
            Iso8583Fields.Def def = Iso8583Fields.FIELDS.get(no);
            // A set bit with no definition stops parsing, since the width of that field and of
            // every later one is unknown.
            if (def == null) {
                throw new IllegalArgumentException("unknown field " + no);
            }
            String value = decode(def, data, pos);
            if (Iso8583Fields.SUBFIELDS.containsKey(no)) {
                split(bean, no, value);
            } else {
                Iso8583Fields.set(bean, no, value);
            }
        }
        if (macStart >= 0 && macProvider != null) {
            // A null local MAC skips the check entirely.
            String local = macProvider.generateMac(Iso8583Fields.macOrigin(data, start, macStart));
            // Only the first eight characters are compared, ignoring case; a bean MAC of null
            // fails the check when a local MAC exists.
            if (local != null && (local.length() < 8 || !local.substring(0, 8).equalsIgnoreCase(bean.getMac()))) {
                throw new MacCheckException(MacCheckException.MSG_8583_MAC_ERROR);
            }
        }
        return bean;
    }

    /**
     * Cuts value into subfields in table order: a length of 0 takes the rest, a short final part
     * is kept as it is, and parts past the end stay unset. For hypothetical lengths 2, 6 and 3,
     * "22" sets only the first subfield.
     */
    private static void split(UnionPayBean bean, int no, String value) {
        int i = 0;
        for (Map.Entry<Integer, Integer> e : Iso8583Fields.SUBFIELDS.get(no).entrySet()) {
            if (i >= value.length()) {
                break;
            }
            int len = e.getValue() == 0 ? value.length() - i : Math.min(e.getValue(), value.length() - i);
            Iso8583Fields.set(bean, e.getKey(), value.substring(i, i + len));
            i += len;
        }
    }

    private static byte[] take(byte[] data, int[] pos, int n) {
        // A field running past the data throws instead of reading out of bounds.
        if (pos[0] + n > data.length) {
            throw new IllegalArgumentException("message ends inside a field");
        }
        byte[] out = new byte[n];
        System.arraycopy(data, pos[0], out, 0, n);
        pos[0] += n;
        return out;
    }

    private static int length(byte[] data, int[] pos, boolean lll) {
        // The BCD bytes are read as decimal digits: 0x01 0x23 gives 123. A nibble that is not a
        // digit throws NumberFormatException.
        return Integer.parseInt(Iso8583Fields.hex(take(data, pos, lll ? 2 : 1)));
    }

    private static String decode(Iso8583Fields.Def def, byte[] data, int[] pos) {
        switch (def.type) {
            case Iso8583Fields.N: {
                // Odd lengths take one extra nibble: length 3 reads 2 bytes, "0012", and keeps
                // "012".
                String v = Iso8583Fields.hex(take(data, pos, (def.length + 1) / 2));
                return v.substring(v.length() - def.length);
            }
            case Iso8583Fields.NLL:
            case Iso8583Fields.NLLL:
            case Iso8583Fields.ZLL:
            case Iso8583Fields.ZLLL: {
                boolean lll = def.type == Iso8583Fields.NLLL || def.type == Iso8583Fields.ZLLL;
                int n = length(data, pos, lll);
                // The prefix counts digits, so for an odd n the trailing pad nibble is cut off.
                String v = Iso8583Fields.hex(take(data, pos, (n + 1) / 2)).substring(0, n);
                return def.type == Iso8583Fields.ZLL || def.type == Iso8583Fields.ZLLL ? v.replace('D', '=') : v;
            }
            case Iso8583Fields.AN:
                return new String(take(data, pos, def.length), GBK);
            case Iso8583Fields.ANLL:
            case Iso8583Fields.ANLLL:
                // The prefix counts bytes, and those bytes are decoded as GBK text.
                return new String(take(data, pos, length(data, pos, def.type == Iso8583Fields.ANLLL)), GBK);
            case Iso8583Fields.B:
                return Iso8583Fields.hex(take(data, pos, def.length));
            default:
                // Any other type is read as binary with a 2-byte BCD byte count, matching the
                // packer's default branch.
                return Iso8583Fields.hex(take(data, pos, length(data, pos, true)));
        }
    }
}
