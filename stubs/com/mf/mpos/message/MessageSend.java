// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.message.MessageSend: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** A command to the reader: its code and the fields added in order (LL fields carry a 2-byte length). */
public class MessageSend {
    private static final Charset GBK = Charset.forName("GBK");
    private final int cmd;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MessageSend(int cmd) {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBody() {
        return body.toByteArray();
    }

    public void Add(byte b) {
        body.write(b);
    }

    public void Add(short s) {
        body.write(s >> 8);
        body.write(s);
    }

    public void Add(int i) {
        body.write(i >> 24);
        body.write(i >> 16);
        body.write(i >> 8);
        body.write(i);
    }

    public void Add(byte[] b) {
        if (b != null) {
            body.write(b, 0, b.length);
        }
    }

    public void Add(String s) {
        if (s != null) {
            Add(s.getBytes(GBK));
        }
    }

    public void AddInt2(int i) {
        Add((short) i);
    }

    public void AddLL(byte[] b, int len) {
        int n = b == null ? 0 : Math.min(len, b.length);
        Add((short) n);
        if (n > 0) {
            body.write(b, 0, n);
        }
    }

    public void AddLL(byte[] b) {
        AddLL(b, b == null ? 0 : b.length);
    }

    public void AddLL(String s) {
        AddLL(s == null ? null : s.getBytes(GBK));
    }
}
