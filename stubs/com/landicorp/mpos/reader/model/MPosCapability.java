// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosCapability: the
// reader's capability bytes (tag FF2F).
package com.landicorp.mpos.reader.model;

public class MPosCapability {
    private final byte[] data;

    public MPosCapability(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    /** Bit n of the capability bytes (byte n / 8, most significant bit first). */
    public boolean has(int bit) {
        int i = bit / 8;
        return i < data.length && (data[i] & (0x80 >> (bit % 8))) != 0;
    }
}
