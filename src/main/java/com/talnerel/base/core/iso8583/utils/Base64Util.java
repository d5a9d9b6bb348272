package com.talnerel.base.core.iso8583.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Encodings of message and picture data: Base64 (no line breaks) and hex.
 */
public class Base64Util {
    private static final Charset GBK = Charset.forName("GBK");

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        return base64 == null ? null : Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return encode(data);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** The text's bytes (GBK) as hex. */
    public static String toHex(String text) {
        return bytesToHex(text.getBytes(GBK));
    }

    public static String encodeText(String text) {
        return toHex(text);
    }

    /** Left-pads with '0' to len characters. */
    public static String leftPad(String s, int len) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** XOR of the first and second half of a hex string, as hex. */
    public static String combine(String hex) {
        int half = hex.length() / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < half; i++) {
            int a = Character.digit(hex.charAt(i), 16);
            int b = Character.digit(hex.charAt(half + i), 16);
            sb.append(Character.toUpperCase(Character.forDigit(a ^ b, 16)));
        }
        return sb.toString();
    }

    /** Upper-case hex padded with '0' to whole 8-byte blocks. */
    public static String format(String hex) {
        StringBuilder sb = new StringBuilder(hex.toUpperCase(Locale.US));
        while (sb.length() % 16 != 0) {
            sb.append('0');
        }
        return sb.toString();
    }
}
