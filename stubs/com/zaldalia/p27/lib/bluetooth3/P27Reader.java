// Stand-in for the firmware of a DongLian (P27/P84/WM31) reader: the other end of BlueCom and
// BleConnectDevice. It reads the command frames that DCPackageOrder builds and answers in the same
// frame, working on standin.reader.VirtualReader. Commands it does not know get status "FF".
package com.zaldalia.p27.lib.bluetooth3;

import java.io.ByteArrayOutputStream;

public class P27Reader {
    private static final P27Reader INSTANCE = new P27Reader();

    public static P27Reader get() {
        return INSTANCE;
    }

    /** One command frame in, one answer frame out (null for frames that get no answer). */
    public synchronized byte[] onBytes(byte[] frame) {
        if (frame == null || frame.length < 10) {
            return null;
        }
        int bodyLen = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
        if (frame.length < 4 + bodyLen + 2) {
            return null;
        }
        char type = (char) (frame[4] & 0xff);
        char c1 = (char) (frame[5] & 0xff);
        char c2 = (char) (frame[6] & 0xff);
        char ssc = (char) (frame[7] & 0xff);
        byte[] data = new byte[bodyLen - 4];
        System.arraycopy(frame, 8, data, 0, data.length);
        byte[] reply = handle(c1, c2, data);
        if (reply == null) {
            return null;
        }
        return frame(type, c1, c2, ssc, reply);
    }

    /** Status (two chars) and TLV data of the answer to one command. */
    protected byte[] handle(char c1, char c2, byte[] data) {
        return new byte[]{'F', 'F'};
    }

    static byte[] frame(char type, char c1, char c2, char ssc, byte[] reply) {
        int bodyLen = 4 + reply.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('L');
        out.write('K');
        out.write(bodyLen >> 8);
        out.write(bodyLen);
        out.write(type);
        out.write(c1);
        out.write(c2);
        out.write(ssc);
        out.write(reply, 0, reply.length);
        out.write(0x03);
        byte[] b = out.toByteArray();
        int lrc = 0;
        for (int i = 2; i < b.length; i++) {
            lrc ^= b[i] & 0xff;
        }
        out.write(lrc);
        return out.toByteArray();
    }
}
