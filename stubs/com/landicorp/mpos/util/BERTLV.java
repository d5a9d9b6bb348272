// Stand-in for the Landi reader SDK's BER-TLV item (com.landicorp.mpos.util.BERTLV): one tag,
// its length and value as the reader sends them.
package com.landicorp.mpos.util;

public class BERTLV {
    private final byte[] tag;
    private final byte[] value;

    public BERTLV(byte[] tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value;
    }

    public BERTLV(String tagHex, byte[] value) {
        this(ByteUtils.hex2byte(tagHex), value);
    }

    public String getTag() {
        return ByteUtils.byte2hex(tag);
    }

    public byte[] getTagBytes() {
        return tag;
    }

    public int getLength() {
        return value.length;
    }

    public byte[] getValueBytes() {
        return value;
    }

    public String getValue() {
        return ByteUtils.byte2hex(value);
    }

    /** Tag, BER length and value, as on the wire. */
    public byte[] toBytes() {
        byte[] len = TlvUtils.encodeLength(value.length);
        byte[] out = new byte[tag.length + len.length + value.length];
        System.arraycopy(tag, 0, out, 0, tag.length);
        System.arraycopy(len, 0, out, tag.length, len.length);
        System.arraycopy(value, 0, out, tag.length + len.length, value.length);
        return out;
    }
}
