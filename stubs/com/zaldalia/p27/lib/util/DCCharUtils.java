// Stand-in for the DongLian (P27/P84/WM31) swiper SDK class com.zaldalia.p27.lib.util.DCCharUtils: written from the calls in the
// in-tree SDK classes CDCSwiperController, BlueManager and ConnectDevice.
package com.zaldalia.p27.lib.util;

import android.util.Log;

import com.zaldalia.p27.lib.model.TLVModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class DCCharUtils {
    public static void showLogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void showLogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void showLogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** Bytes as upper-case hex, no separators. */
    public static String showResult16Str(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02X", x & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.replace(" ", "");
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** One byte per char (low 8 bits). */
    public static byte[] StringToByteArray(String s) {
        byte[] out = new byte[s.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) s.charAt(i);
        }
        return out;
    }

    public static char byte2char(byte b) {
        return (char) (b & 0xff);
    }

    public static char[] ByteToCharArray(byte[] b) {
        char[] out = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = (char) (b[i] & 0xff);
        }
        return out;
    }

    /** True when the XOR of all chars (length, data, end mark and LRC) is zero. */
    public static boolean checkOutStr_XOR(String s) {
        int x = 0;
        for (int i = 0; i < s.length(); i++) {
            x ^= s.charAt(i) & 0xff;
        }
        return x == 0;
    }

    /** An amount in yuan ("12.34") or in fen ("1234") as the 12 digits of fen. */
    public static String dealMoneyStr(String amount) {
        long fen;
        if (amount == null || amount.trim().isEmpty()) {
            fen = 0;
        } else if (amount.contains(".")) {
            fen = new BigDecimal(amount.trim()).movePointRight(2).longValue();
        } else {
            fen = Long.parseLong(amount.trim());
        }
        return String.format(Locale.US, "%012d", fen);
    }

    /** BER-TLV items of data (one- or two-byte tags, 0x81/0x82 lengths); the value as hex. */
    public static ArrayList<TLVModel> praseTLVStr(byte[] data) {
        ArrayList<TLVModel> list = new ArrayList<>();
        int i = 0;
        while (data != null && i < data.length) {
            int t1 = data[i++] & 0xff;
            int tLen = 1;
            int t2 = 0;
            if ((t1 & 0x1f) == 0x1f && i < data.length) {
                t2 = data[i++] & 0xff;
                tLen = 2;
            }
            if (i >= data.length) {
                break;
            }
            int len = data[i++] & 0xff;
            if (len == 0x81) {
                len = data[i++] & 0xff;
            } else if (len == 0x82) {
                len = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
                i += 2;
            }
            len = Math.min(len, data.length - i);
            byte[] v = new byte[len];
            System.arraycopy(data, i, v, 0, len);
            i += len;
            list.add(new TLVModel(tLen, (char) t1, (char) t2, len, showResult16Str(v)));
        }
        return list;
    }
}
