// Stand-in for the Landi communication library's string helper (com.landicorp.robert.comm.util.StringUtil).
package com.landicorp.robert.comm.util;

import java.util.List;

public class StringUtil {

    public static byte[] ByteList2byteArray(List<Byte> list) {
        byte[] out = new byte[list == null ? 0 : list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    public static byte[] hexStr2Bytes(String hex) {
        return com.landicorp.mpos.util.ByteUtils.hex2byte(hex);
    }

    public static String bytesToHexString(byte[] b, int len) {
        return com.landicorp.mpos.util.StringUtil.bytesToHexString(b, len);
    }
}
