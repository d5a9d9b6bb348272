/*
 * Converts between byte arrays and uppercase hex strings.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

public final class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase digits, high nibble first, so bytes 0x0A 0xFF give "0AFF".
     */
    public static String toHexString(final byte[] bArray) {
        final char[] hexChars = new char[bArray.length * 2];
        int v;
        int i = 0;
        for (final byte element : bArray) {
            v = element & 0xFF;
            hexChars[i++] = HEX_DIGITS[v >> 4 & 0x0f];
            hexChars[i++] = HEX_DIGITS[v >> 0 & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * Upper-cases the input, then maps each character pair by arithmetic: '0' to '9' minus 48, 'A'
     * to 'F' minus 55. A trailing odd character is ignored, because the byte count is length/2.
     */
    public static byte[] hexToBytes(final String res) {
        final String hex = res.toUpperCase();
        final byte[] bytes = new byte[hex.length() / 2];
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            int h = hex.charAt(j++);
            h = h <= 57 ? h - 48 : h - 65 + 10;
            h <<= 4;
            int l = hex.charAt(j++);
            l = l <= 57 ? l - 48 : l - 65 + 10;
            bytes[i] = (byte) (h | l);
        }
        return bytes;
    }

}
