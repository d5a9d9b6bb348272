// Stand-in for the Landi communication library's frame buffer (com.landicorp.bluetooth.comm.api.FrameBuffer):
// the fields of one frame on the wire: STX, type, number (2 bytes), length (2 bytes), data, LRC, ETX.
// The LRC is the XOR of type, number, length and data.
package com.landicorp.bluetooth.comm.api;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FrameBuffer {
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    private Byte stx = STX;
    private Byte frameType = 0;
    private int frameNumber;
    private short frameLength;
    private ArrayList<Byte> data = new ArrayList<>();
    private byte lrc;
    private Byte etx = ETX;

    public void setStx(Byte stx) {
        this.stx = stx;
    }

    public void setFrameType(Byte frameType) {
        this.frameType = frameType;
    }

    public Byte getFrameType() {
        return frameType;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setFrameLength(short frameLength) {
        this.frameLength = frameLength;
    }

    public int getDataLength() {
        return frameLength & 0xFFFF;
    }

    public void setData(ArrayList<Byte> data) {
        this.data = new ArrayList<>(data);
    }

    public ArrayList<Byte> getData() {
        return data;
    }

    public void setLrc(byte lrc) {
        this.lrc = lrc;
    }

    public void setEtx(Byte etx) {
        this.etx = etx;
    }

    /** The frame as sent; the LRC is computed over type, number, length and data. */
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(frameType);
        body.write(frameNumber >> 8);
        body.write(frameNumber);
        body.write(data.size() >> 8);
        body.write(data.size());
        for (Byte b : data) {
            body.write(b);
        }
        byte[] b = body.toByteArray();
        byte x = 0;
        for (byte v : b) {
            x ^= v;
        }
        lrc = x;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(stx);
        out.write(b, 0, b.length);
        out.write(lrc);
        out.write(etx);
        return out.toByteArray();
    }
}
