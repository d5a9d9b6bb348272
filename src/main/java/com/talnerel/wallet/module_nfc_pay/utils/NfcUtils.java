/*
 * Static helpers for zero-padding, hex conversion, turning a decimal amount into a 12-digit
 * minor-unit string, and checking NFC availability.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import android.content.Context;
import android.nfc.NfcAdapter;

import java.math.BigDecimal;

public class NfcUtils {
    /**
     * Adds leading zeros up to len characters, e.g. "150" with 5 gives "00150"; strings already
     * that long are returned unchanged.
     */
    public static String padLeft(String src, int len) {

        if (src.length() < len) {
            StringBuffer stringBuffer = new StringBuffer(len);
            for (int i = 0; i < len - src.length(); ++i) {
                stringBuffer.append('0');
            }
            stringBuffer.append(src);
            src = new String(stringBuffer);
        }

        return src;
    }

    /**
     * Hex-encodes count bytes from offset in uppercase; the caller must keep that range inside
     * source.
     */
    public static String bytesToHex(byte[] source, int offset, int count) {

        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[count * 2];
        int v;
        for (int ix = 0; ix < count; ix++) {
            v = source[offset + ix] & 0xff;
            hexChars[ix * 2] = hexArray[v >>> 4];
            hexChars[ix * 2 + 1] = hexArray[v & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * Scales by 100 and pads to 12 digits. For example, "12.34" gives 1234.00, then the double
     * 1234.0, then "1234" and finally "000000001234". A non-numeric string throws
     * NumberFormatException.
     */
    public static final String formatAmount(String amount) {
        String abc = "100";
        BigDecimal amt = new BigDecimal(amount);
        BigDecimal b1 = new BigDecimal(abc);

        String str = padLeft(new BigDecimal(amt.multiply(b1).doubleValue()).toPlainString(), 12);
        System.out.println("formatAmount:" + str);
        return str;
    }

    /**
     * Each pair of characters becomes one byte through Character.digit, so "0aFF" gives 0x0A 0xFF;
     * odd lengths throw.
     */
    public static byte[] hexToBytes(String hexString) throws IllegalArgumentException {

        int len = hexString.length();
        if (len % 2 == 1)
            throw new IllegalArgumentException("Hex string must have even number of characters");
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * True only when an adapter exists and is switched on; a failed lookup counts as false.
     */
    public static boolean isNfcEnabled(Context applicationContext) {
        NfcAdapter nfcAdapter = null;
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext);
        } catch (Exception e) {
            nfcAdapter = null;
            e.printStackTrace();
        }

        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * True when the device has an adapter, whether it is enabled or not.
     */
    public static boolean isNfcSupported(Context applicationContext) {
        NfcAdapter nfcAdapter = null;
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext);
        } catch (Exception e) {
            nfcAdapter = null;
            e.printStackTrace();
        }

        if (nfcAdapter != null) {
            System.out.println("手机不支持NFC功能");
            return true;
        } else {
            return false;
        }

    }

}
