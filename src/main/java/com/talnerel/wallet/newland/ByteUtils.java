package com.talnerel.wallet.newland;

/**
 * Byte helpers for the Newland controller: hex conversion and the ISO 9564 format 0 PIN block
 * (PIN field XOR account field).
 */
public class ByteUtils {

    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * PIN field: length (2 digits), the PIN, padded with F to 16 nibbles.
     */
    public static byte[] getPinBlock(String pin) {
        StringBuilder sb = new StringBuilder();
        sb.append(pin.length() < 10 ? "0" + pin.length() : String.valueOf(pin.length()));
        sb.append(pin);
        while (sb.length() < 16) {
            sb.append('F');
        }
        return hexString2ByteArray(sb.toString());
    }

    /**
     * Account field: "0000" and the 12 rightmost account digits without the check digit.
     */
    public static byte[] getPanInfo(String acctNo) {
        String digits = acctNo == null ? "" : acctNo.trim();
        String pan12 = digits.length() >= 13
                ? digits.substring(digits.length() - 13, digits.length() - 1)
                : String.format("%12s", digits).replace(' ', '0');
        return hexString2ByteArray("0000" + pan12);
    }

    /**
     * XOR of two equally long arrays.
     */
    public static byte[] process(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }
}
