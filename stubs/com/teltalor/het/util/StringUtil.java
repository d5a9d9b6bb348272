// Stand-in for the WellPay (HM30) reader SDK helper class com.teltalor.het.util.StringUtil: written
// from the calls in the older reader procedures (com.talnerel.wallet.service *WellPay*,
// WellPayManager): bytes to hex text and back.
package com.teltalor.het.util;

import java.util.Locale;

public class StringUtil {

    /** Upper-case hex; null gives "". */
    public static String byte2HexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStr2Bytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = hex + "0";
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
