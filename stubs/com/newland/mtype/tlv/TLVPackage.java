// Stand-in for the Newland mPOS SDK class com.newland.mtype.tlv.TLVPackage (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLVPackage {
    private final Map<Integer, byte[]> values = new LinkedHashMap<>();

    public void append(int tag, byte[] value) {
        values.put(tag, value);
    }

    public byte[] getValue(int tag) {
        return values.get(tag);
    }

    public java.util.Set<Integer> tags() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    /** BER-TLV: tag bytes as written (one, two or three), one-byte or 0x81/0x82 lengths. */
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : values.entrySet()) {
            int tag = e.getKey();
            if (tag > 0xffff) {
                out.write(tag >> 16);
            }
            if (tag > 0xff) {
                out.write(tag >> 8);
            }
            out.write(tag);
            byte[] v = e.getValue();
            if (v.length > 0xff) {
                out.write(0x82);
                out.write(v.length >> 8);
            } else if (v.length > 0x7f) {
                out.write(0x81);
            }
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }
}
