/*
 * Keeps the bytes read past the end of one frame so the next PackageV2Codec.readChannel call can
 * start with them. A single instance, created lazily, holds a 4096-byte buffer whose position
 * marks how many bytes are valid.
 */
package com.quadarix.shengdijiasdk.protocol.packagev2;

import com.zallalin.sdk.Converter;

import java.nio.ByteBuffer;

public class ReceiveBuffer {
    private static ReceiveBuffer instance;
    private ByteBuffer buffer;
    public ReceiveBuffer() {
        this.buffer = ByteBuffer.allocate(4096);
    }

    public static ReceiveBuffer getInstance() {
        if (instance == null) {
            instance = new ReceiveBuffer();
        }

        return instance;
    }

    /**
     * Adds bytes at the current position. More than 4096 bytes in total throws
     * BufferOverflowException.
     */
    public void append(byte[] data) {
        this.buffer.put(data);
        String log =" setByteBuffernow byteffer = " + Converter.bytesToHexString(buffer.array());
    }

    /**
     * Returns the whole backing array, not just the valid part, so callers use position() to know
     * how much of it counts.
     */
    public byte[] toBytes() {
        String log =" getByteBuffer now byteffer = " + Converter.bytesToHexString(buffer.array());
        return this.buffer.array();
    }

    /**
     * Resets only the position. The old bytes stay in the array, but hasData now reports false.
     */
    public void clear2() {
        this.buffer.clear();
    }

    public boolean hasData() {
        return this.buffer.position() != 0;
    }

    public int position() {
        return this.buffer.position();
    }
}
