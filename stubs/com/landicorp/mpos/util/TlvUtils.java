// Stand-in for the Landi reader SDK's TLV helper (com.landicorp.mpos.util.TlvUtils): BER-TLV
// parsing of the reader's answers and building of command data.
package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

public class TlvUtils {

    /** The items of data by upper-case hex tag; a later item with the same tag replaces an earlier one. */
    public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
        Hashtable<String, BERTLV> out = new Hashtable<>();
        if (data == null) {
            return out;
        }
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            if ((data[i] & 0xFF) == 0x00 || (data[i] & 0xFF) == 0xFF && i + 1 >= data.length) {
                i++;
                continue;
            }
            boolean more = (data[i] & 0x1F) == 0x1F;
            i++;
            while (more && i < data.length) {
                more = (data[i] & 0x80) != 0;
                i++;
            }
            if (i >= data.length) {
                break;
            }
            byte[] tag = new byte[i - tagStart];
            System.arraycopy(data, tagStart, tag, 0, tag.length);
            int len = data[i] & 0xFF;
            i++;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + len > data.length) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, i, value, 0, len);
            i += len;
            BERTLV tlv = new BERTLV(tag, value);
            out.put(tlv.getTag(), tlv);
        }
        return out;
    }

    public static byte[] encodeLength(int len) {
        if (len < 0x80) {
            return new byte[]{(byte) len};
        }
        if (len < 0x100) {
            return new byte[]{(byte) 0x81, (byte) len};
        }
        return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
    }

    public static byte[] build(String tagHex, byte[] value) {
        return new BERTLV(tagHex, value).toBytes();
    }

    public static byte[] build(List<BERTLV> items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (items != null) {
            for (BERTLV t : items) {
                byte[] b = t.toBytes();
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }
}
