/*
 * Turns a transaction bean into a framed POS message. pack(ExtendPayBean, ...) picks the message
 * type and field list for the transaction kind, then the general pack builds the body: the BCD
 * type, an 8-byte bitmap, and each non-empty field encoded by its Iso8583Fields definition. When
 * the list holds 64, the MacProvider computes a MAC over that body and it is appended. Last, the
 * body is framed with a 2-byte length, TPDU and HEADER. Iso8583Parser skips exactly 2 +
 * TPDU.length + HEADER.length bytes, so both constants shape the reader as well.
 */
package com.talnerel.base.core.iso8583;

import com.talnerel.base.core.iso8583.utils.TransType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Packs an ExtendPayBean into a POS message: 2-byte length, TPDU, header, message type, bitmap,
 * the fields of its transaction kind and, where the kind carries one, the MAC (field 64) from the
 * MacProvider.
 */
public class Iso8583Packer {
    /**
     * Copied unchanged into every message after the length; changing its length also moves where
     * Iso8583Parser starts reading.
     */
    static final byte[] TPDU = {0x60, 0x00, 0x03, 0x00, 0x00};
    /**
     * Written right after TPDU; its length counts in both the frame length and the parser's start
     * offset.
     */
    static final byte[] HEADER = {0x60, 0x31, 0x00, 0x31, 0x00, 0x00};
    /**
     * Used for AN and ANLL text and for the MAC characters, so one character may become more than
     * one byte.
     */
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Field numbers per transaction kind. pack writes fields in array order, while a reader walks
     * the bitmap from low to high, so each list must stay ascending, as every list here is. A kind
     * with no entry gives null and pack fails in its loop.
     */
    private static final Map<TransType, int[]> FIELDS = new HashMap<>();
    private static final Map<TransType, String> MTI = new HashMap<>();

    static {
        FIELDS.put(TransType.SIGN_IN, new int[]{11, 41, 42, 57, 60, 63});
        FIELDS.put(TransType.SETTLE, new int[]{11, 12, 13, 15, 32, 41, 42, 48, 49, 60, 63});
        // Lists ending in 64 (PURCHASE, BALANCE, CREDIT_CARD_PAY, MOBILE_CHARGE) get a MAC; the
        // other kinds go out without one.
        FIELDS.put(TransType.PURCHASE, new int[]{2, 3, 4, 11, 14, 22, 23, 25, 26, 35, 41, 42, 46, 47, 49, 51, 52, 53, 55, 60, 63, 64});
        FIELDS.put(TransType.SIGNATURE, new int[]{3, 4, 11, 37, 41, 42, 55, 60, 62});
        FIELDS.put(TransType.PURCHASE_VOID, new int[]{2, 3, 4, 11, 14, 22, 23, 25, 35, 37, 38, 41, 42, 49, 52, 53, 60, 61});
        FIELDS.put(TransType.BALANCE, new int[]{2, 3, 11, 14, 22, 23, 25, 26, 35, 41, 42, 49, 52, 53, 55, 60, 63, 64});
        FIELDS.put(TransType.CREDIT_CARD_PAY, new int[]{3, 4, 11, 14, 22, 23, 25, 35, 41, 42, 48, 49, 52, 53, 55, 60, 61, 64});
        FIELDS.put(TransType.IC_PK_PARAM_QUERY, new int[]{41, 42, 60, 62, 63});
        FIELDS.put(TransType.IC_PK_PARAM_DOWNLOAD, new int[]{41, 42, 60, 62, 63});
        FIELDS.put(TransType.IC_PK_PARAM_FINISH, new int[]{41, 42, 60, 63});
        FIELDS.put(TransType.MOBILE_CHARGE, new int[]{3, 4, 11, 22, 35, 37, 41, 42, 48, 49, 52, 53, 60, 64});

        // Default four-digit message type per kind, used only when the bean carries no type of its
        // own.
        MTI.put(TransType.PURCHASE, "0200");
        MTI.put(TransType.BALANCE, "0200");
        MTI.put(TransType.SIGN_IN, "0800");
        MTI.put(TransType.SIGNATURE, "0900");
        MTI.put(TransType.SETTLE, "0500");
        MTI.put(TransType.PURCHASE_VOID, "0200");
        MTI.put(TransType.CREDIT_CARD_PAY, "0200");
        MTI.put(TransType.IC_PK_PARAM_QUERY, "0820");
        MTI.put(TransType.IC_PK_PARAM_DOWNLOAD, "0800");
        MTI.put(TransType.IC_PK_PARAM_FINISH, "0800");
        MTI.put(TransType.MOBILE_CHARGE, "0200");
    }

    public static byte[] pack(ExtendPayBean extendPayBean, MacProvider macProvider) throws Exception {
        // The bean supplies the field values; the transaction kind supplies the field list and the
        // default type.
        UnionPayBean bean = extendPayBean.getUnionPayBean();
        TransType type = extendPayBean.getTransType();
        // A non-empty type on the bean wins, so a PURCHASE bean with mti null packs as "0200",
        // while one with "0220" keeps "0220".
        String mti = bean.getMti() != null && !bean.getMti().isEmpty() ? bean.getMti() : MTI.get(type);
        return pack(mti, FIELDS.get(type), bean, macProvider);
    }

    /** Packs the given fields of bean (used for replies too); field 64 is computed, not read. */
    public static byte[] pack(String mti, int[] fieldNos, UnionPayBean bean, MacProvider macProvider) throws Exception {
        // body collects type, bitmap and fields; up to the MAC step it is exactly the MAC input.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Four digits become two bytes, e.g. "0200" gives 0x02 0x00.
        body.write(bcd(mti, 4));
        // Bits 1 to 64 of the primary bitmap only; bit 1 is never set here, so no secondary bitmap
        // is written.
        byte[] bitmap = new byte[8];
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        boolean withMac = false;
        for (int no : fieldNos) {
            // Field 64 has no value to read. It is only noted here and appended after the rest of
            // the body exists.
            if (no == 64) {
                withMac = true;
                continue;
            }
            // Fields with a subfield table are assembled from their parts; all others are read as
            // one value.
            String value = Iso8583Fields.SUBFIELDS.containsKey(no) ? composite(bean, no) : Iso8583Fields.get(bean, no);
            // An absent value leaves its bitmap bit clear and writes nothing, so the reader never
            // expects it.
            if (value == null || value.isEmpty()) {
                continue;
            }
            // Field n sets bit (n-1)%8 from the top of byte (n-1)/8: field 3 sets 0x20 in byte 0,
            // and field 35 sets 0x20 in byte 4.
            bitmap[(no - 1) / 8] |= (byte) (0x80 >> ((no - 1) % 8));
            fields.write(encode(no, value));
        }
        if (withMac) {
            // Bit 64 is the lowest bit of the last byte. It is set before the bitmap is written,
            // so the MAC also covers that bit.
            bitmap[7] |= 0x01;
        }
        body.write(bitmap);
        body.write(fields.toByteArray());
        // Snapshot before the MAC is added, so the MAC never covers itself.
        byte[] macBlock = body.toByteArray();
        if (withMac) {
            // A missing provider yields no MAC, and the check below then throws rather than
            // sending a message without one.
            String mac = macProvider == null ? null : macProvider.generateMac(Iso8583Fields.macOrigin(macBlock, 0, macBlock.length));
            // Only the first eight characters are sent; a shorter result cannot fill field 64.
            if (mac == null || mac.length() < 8) {
                throw new IllegalStateException("no MAC for the message");
            }
            body.write(mac.substring(0, 8).getBytes(GBK));
        }
        byte[] b = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The count excludes its own two bytes: a 90-byte body gives 5 + 6 + 90 = 101, sent as
        // 0x00 0x65.
        int len = TPDU.length + HEADER.length + b.length;
        // write(int) keeps only the low 8 bits, so this is the high byte and the next line the low
        // byte, big-endian.
        out.write(len >> 8);
        out.write(len);
        out.write(TPDU);
        out.write(HEADER);
        out.write(b);
        return out.toByteArray();
    }

    /**
     * Joins the subfields of field no in the iteration order of the subfield table. A missing
     * subfield is held in pending and only written once a later subfield has a value, so gaps in
     * the middle are filled and missing trailing subfields are dropped. A length of 0 takes the
     * value as it is. For hypothetical subfield lengths 2, 6 and 3 on field 60, the values "22",
     * absent, "1" give "22000000100"; with the third also absent the result is "22". If every
     * subfield is absent the result is empty, and pack then omits the field.
     */
    private static String composite(UnionPayBean bean, int no) {
        StringBuilder sb = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : Iso8583Fields.SUBFIELDS.get(no).entrySet()) {
            String v = Iso8583Fields.get(bean, e.getKey());
            int len = e.getValue();
            if (v == null || v.isEmpty()) {
                // a missing subfield in the middle is kept as zeros (text: spaces), one at the end is left out
                pending.append(repeat(no == 60 || no == 61 ? '0' : ' ', len));
                continue;
            }
            sb.append(pending);
            pending.setLength(0);
            if (len > 0) {
                // Fixed-length subfields are cut or padded on the right to len: '0' for fields 60
                // and 61, spaces for the others.
                v = v.length() > len ? v.substring(0, len) : v + repeat(no == 60 || no == 61 ? '0' : ' ', len - v.length());
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /**
     * A count of zero or less gives an empty string, so a missing free-length subfield adds
     * nothing.
     */
    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Encodes one field by its definition type; def.length is the fixed size or the maximum size,
     * in digits, characters or bytes depending on the type.
     */
    private static byte[] encode(int no, String value) throws Exception {
        Iso8583Fields.Def def = Iso8583Fields.FIELDS.get(no);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (def.type) {
            case Iso8583Fields.N: {
                // Keeps the rightmost digits and pads zeros on the left: with length 6, "1234"
                // becomes "001234", i.e. 0x00 0x12 0x34.
                String v = value.length() > def.length ? value.substring(value.length() - def.length) : value;
                while (v.length() < def.length) {
                    v = "0" + v;
                }
                out.write(bcd(v, def.length));
                break;
            }
            case Iso8583Fields.NLL:
            case Iso8583Fields.NLLL:
            case Iso8583Fields.ZLL:
            case Iso8583Fields.ZLLL: {
                // '=' becomes 'D' for all four types here, but Iso8583Parser turns 'D' back into
                // '=' only for the Z types.
                String v = value.replace('=', 'D');
                if (v.length() > def.length) {
                    throw new IllegalArgumentException("field " + no + " too long");
                }
                boolean lll = def.type == Iso8583Fields.NLLL || def.type == Iso8583Fields.ZLLL;
                // The prefix counts digits, not bytes: 37 digits give 0x37, followed by 19 data
                // bytes.
                out.write(length(v.length(), lll));
                // Digits are left-aligned, so "12345" gives 0x12 0x34 0x50; the reader drops the
                // trailing nibble using the digit count.
                out.write(bcdLeft(v));
                break;
            }
            case Iso8583Fields.AN: {
                // Cut or space-padded to def.length characters before GBK encoding.
                StringBuilder v = new StringBuilder(value.length() > def.length ? value.substring(0, def.length) : value);
                while (v.length() < def.length) {
                    v.append(' ');
                }
                out.write(v.toString().getBytes(GBK));
                break;
            }
            case Iso8583Fields.ANLL:
            case Iso8583Fields.ANLLL: {
                // The limit and the prefix count GBK bytes, not characters.
                byte[] v = value.getBytes(GBK);
                if (v.length > def.length) {
                    throw new IllegalArgumentException("field " + no + " too long");
                }
                out.write(length(v.length, def.type == Iso8583Fields.ANLLL));
                out.write(v);
                break;
            }
            case Iso8583Fields.B: {
                // The hex value is written as exactly def.length bytes, cut or padded with zero
                // bytes on the right.
                byte[] v = Iso8583Fields.unhex(value);
                out.write(v, 0, Math.min(v.length, def.length));
                for (int i = v.length; i < def.length; i++) {
                    out.write(0);
                }
                break;
            }
            default: {
                // Any other type is binary with a 2-byte BCD byte count and no size limit.
                byte[] v = Iso8583Fields.unhex(value);
                out.write(length(v.length, true));
                out.write(v);
                break;
            }
        }
        return out.toByteArray();
    }

    /** LL: one BCD byte; LLL: two BCD bytes. */
    static byte[] length(int n, boolean lll) {
        // LLL writes four digits in two bytes (123 gives 0x01 0x23). LL writes n % 100 in one byte
        // (37 gives 0x37).
        return lll ? bcd(String.format("%04d", n), 4) : bcd(String.format("%02d", n % 100), 2);
    }

    /** Right-aligned BCD of digits (left pad with 0 to an even count). */
    static byte[] bcd(String digits, int n) {
        // An odd count gets a leading '0' so the value stays right-aligned: "123" gives 0x01 0x23.
        String v = digits;
        if (v.length() % 2 != 0) {
            v = "0" + v;
        }
        return Iso8583Fields.unhex(v);
    }

    /** Left-aligned BCD (odd counts get a trailing 0 nibble). */
    static byte[] bcdLeft(String digits) {
        // An odd count gets a trailing '0', matching the left-aligned layout of the LL and LLL
        // digit fields.
        return Iso8583Fields.unhex(digits.length() % 2 != 0 ? digits + "0" : digits);
    }
}
