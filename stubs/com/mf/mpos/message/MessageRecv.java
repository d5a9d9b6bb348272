// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.message.MessageRecv: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.message;

import com.mf.mpos.pub.CommEnum.COMMRET;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/** The reader's answer: the communication result and the fields, read in order. */
public class MessageRecv {
    private static final Charset GBK = Charset.forName("GBK");
    private final COMMRET commRet;
    private final byte[] data;
    private int index;

    public MessageRecv(COMMRET commRet, byte[] data) {
        this.commRet = commRet;
        this.data = data == null ? new byte[0] : data;
    }

    public COMMRET getCommRet() {
        return commRet;
    }

    public boolean isIndexEnd() {
        return index >= data.length;
    }

    public byte readByte() {
        return index < data.length ? data[index++] : 0;
    }

    public short readshort() {
        int hi = readByte() & 0xff;
        int lo = readByte() & 0xff;
        return (short) ((hi << 8) | lo);
    }

    public byte[] readBytes(int n) {
        int end = Math.min(data.length, index + Math.max(n, 0));
        byte[] out = Arrays.copyOfRange(data, Math.min(index, end), end);
        index = end;
        return out;
    }

    public String readString(int n) {
        return new String(readBytes(n), GBK);
    }

    public String readhex2asc(int n) {
        return hex(readBytes(n));
    }

    public byte[] readLLByte() {
        int n = readshort() & 0xffff;
        return readBytes(n);
    }

    /** An LL field as text, or (hex = true) as the hex digits of its bytes. */
    public String readLLString(boolean hex) {
        byte[] b = readLLByte();
        return hex ? hex(b) : new String(b, GBK);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xff));
        }
        return sb.toString();
    }
}
