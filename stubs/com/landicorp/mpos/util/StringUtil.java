// Stand-in for the Landi reader SDK's string helper (com.landicorp.mpos.util.StringUtil).
package com.landicorp.mpos.util;

public class StringUtil {

    public static String bytesToHexString(byte[] b, int len) {
        if (b == null) {
            return "";
        }
        byte[] part = new byte[Math.min(len, b.length)];
        System.arraycopy(b, 0, part, 0, part.length);
        return ByteUtils.byte2hex(part);
    }

    public static byte[] hexStr2Bytes(String hex) {
        return ByteUtils.hex2byte(hex);
    }
}
