// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.util.DCPackageOrder: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.util;

import java.io.ByteArrayOutputStream;

/**
 * Command frames: two header chars, length (2 bytes, big-endian) of the body, the body (frame type,
 * two command chars, sequence number, data), the end mark, and the LRC (XOR of length, body and end
 * mark). Answers come back in the same frame.
 */
public class DCPackageOrder {
    public static byte[] getLRCSendOrder(char h1, char h2, char type, char cmd1, char cmd2, char ssc, byte[] data, char end) {
        int dataLen = data == null ? 0 : data.length;
        int bodyLen = 4 + dataLen;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h1);
        out.write(h2);
        out.write(bodyLen >> 8);
        out.write(bodyLen);
        out.write(type);
        out.write(cmd1);
        out.write(cmd2);
        out.write(ssc);
        if (dataLen > 0) {
            out.write(data, 0, dataLen);
        }
        out.write(end);
        byte[] b = out.toByteArray();
        int lrc = 0;
        for (int i = 2; i < b.length; i++) {
            lrc ^= b[i] & 0xff;
        }
        out.write(lrc);
        return out.toByteArray();
    }

    /** ISO 9564 PIN field without account: length, PIN, F padding to 16 nibbles (hex). */
    public static String getPinBlockNoPan(String pin) {
        StringBuilder sb = new StringBuilder();
        sb.append(pin.length() < 10 ? "0" : "").append(pin.length()).append(pin);
        while (sb.length() < 16) {
            sb.append('F');
        }
        return sb.toString();
    }
}
