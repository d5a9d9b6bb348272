/*
 * Provides the DES helpers used for PIN handling, working in hex strings. buildPinBlock XORs the
 * padded PIN field with a field taken from the card number, one nibble at a time. decryptHex uses
 * single DES in CBC mode with the shared IV. encryptHex uses single DES or ECB triple DES
 * depending on the key length. The cipher helpers catch every exception, print it and return null
 * instead of throwing.
 */
package com.talnerel.wallet.module_nfc_pay.utils;

import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    private static final byte[] EMPTY_IV = new byte[8];

    /**
     * Example: PIN "123456" and PAN "6222021234567890123" give the PIN field "06123456FFFFFFFF"
     * and the PAN field "0000123456789012". XORed nibble by nibble, they give
     * 0,6,1,2,2,6,6,2,A,9,8,7,6,F,E,D. The 16-character layout holds only for PINs of 1 to 9
     * digits, because longer ones make a two-digit length and only the first 16 characters are
     * used.
     */
    public static String buildPinBlock(String pwd, String pan) {
        int pwd_len = pwd.length();
        // Pads the PIN with F up to 14 characters. A PIN already 14 or longer is left as is.
        for (int i = pwd_len; i < 14; i++) {
            pwd += "F";
        }
        // ISO 9564 format 0: "0", the PIN's own length, the PIN padded with F to 16 characters
        String pin = "0" + String.valueOf(pwd_len) + pwd;

        String s = trimTrailingChar(pan, "");

        // Drops the last digit of the card number. A PAN of fewer than 13 digits makes the next
        // substring throw.
        s = s.substring(0, s.length()-1);
//截取倒数12位
        String pin_2 = "0000"+s.substring(s.length() - 12, s.length());
        //进行异或运算
        String PIN = "";
        for (int i = 0; i < 16; i++) {
            String s1 = pin.substring(i, i + 1);
            String s2 = pin_2.substring(i, i + 1);
            // A non-hex character in the PIN or PAN throws NumberFormatException here.
            int i1 = Integer.parseInt(s1, 16);
            int i2 = Integer.parseInt(s2, 16);

            int temp = i1 ^ i2;
            // one hex digit per nibble: the byte's hex is "0X", its low digit is the nibble
            String s3 = NfcUtils.bytesToHex(new byte[]{toByteArray(temp)[3]}, 0, 1).substring(1);
            PIN += s3;

        }
        return PIN;
    }

    /**
     * Splits an int into four big-endian bytes. Index 3 is the low byte, which holds the 0 to 15
     * XOR result.
     */
    private static byte[] toByteArray(int iSource) {
        byte[] a = {(byte) (iSource >>> 24), (byte) (iSource >>> 16), (byte) (iSource >>> 8), (byte) iSource};
        return a;
    }


    //    去除str中结尾的指定字符c
    public static String trimTrailingChar(String str, String c) {
        // Returns null for null or empty input, and also when nothing would be left.
        if (str == null)
            return null;
        if (str.length() < 1) {
            return null;
        }
        int i = str.length();

        while (i > 0 && str.substring(str.length() - 1, str.length()).equals(c)) {

            i--;
        }
        if (i > 0) {
            return str.substring(0, i);
        }
        return null;
    }

    /**
     * 3DES加密操作
     *
     * @param dataByteArray:要加密的数据
     * @param keyByteArray:加密的密钥
     * @return 加密结果，失败时为null
     */
    public static byte[] tripleDesEncrypt(byte[] dataByteArray, byte[] keyByteArray) {
        byte[] encryptedData = null;

        try {
            // DESedeKeySpec needs at least 24 key bytes. A shorter key throws, and the method
            // returns null.
            DESedeKeySpec dks = new DESedeKeySpec(keyByteArray);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey key = keyFactory.generateSecret(dks);
            // ECB with NoPadding requires data whose length is a multiple of 8 bytes. The 8-byte
            // PIN block satisfies this.
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            encryptedData = cipher.doFinal(dataByteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Converts both hex strings to bytes and decrypts with single DES. DESKeySpec uses only the
     * first 8 key bytes, so the first 16 hex characters of a longer key decide the result.
     * Ciphertext longer than 8 bytes is decrypted with the blocks chained in CBC order.
     */
    public static String decryptHex(String data_hex, String key_hex) {
        byte[] data = NfcUtils.hexToBytes(data_hex);
        byte[] key = NfcUtils.hexToBytes(key_hex);

        byte[] encrypted = desDecrypt(EMPTY_IV, data, key);
        String encrypted_hex = HexUtils.toHexString(encrypted);

        return encrypted_hex;
    }

    public static byte[] desDecrypt(byte[] iv, byte[] encrypted, byte[] raw) {
        byte[] originalData = (byte[]) null;

        try {
            IvParameterSpec ivSpec = null;
            // A null IV falls back to the class's shared IV.
            if (iv == null) ivSpec = new IvParameterSpec(EMPTY_IV);
            else {
                ivSpec = new IvParameterSpec(iv);
            }
            DESKeySpec dks2 = new DESKeySpec(raw);

            SecretKeyFactory keyFactory1 = SecretKeyFactory.getInstance("DES");
            SecretKey desKey2 = keyFactory1.generateSecret(dks2);

            Cipher cipher1 = Cipher.getInstance("DES/CBC/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher1.init(2, desKey2, ivSpec);
            originalData = cipher1.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalData;
    }

    /**
     * 加密十六进制数据：16位密钥用单DES，32位密钥补成24字节后用3DES，其余直接用3DES
     *
     * @param plainText 明文
     * @param keyText   密钥
     * @return 十六进制密文，参数为空时返回null
     */
    public static String encryptHex(String plainText, String keyText) {
        if (TextUtils.isEmpty(plainText) || TextUtils.isEmpty(keyText)) {
            return null;
        }
        byte[] encrypted = (byte[]) null;
        if (keyText.length() == 16) {
            String data = plainText;
            String key = keyText;

            byte[] originalData = NfcUtils.hexToBytes(data);
            byte[] raw = NfcUtils.hexToBytes(key);

            encrypted = desEncrypt(EMPTY_IV, originalData, raw);
        } else if (keyText.length() == 32) {

            // Example: a 32-hex-character key K1K2 becomes K1K2K1, 48 hex characters or 24 bytes,
            // which is what DESedeKeySpec needs.
            String substring = keyText.substring(0, 16);
            String data = plainText;
            String key = keyText + substring;

            byte[] originalData = NfcUtils.hexToBytes(data);
            byte[] raw = NfcUtils.hexToBytes(key);

            encrypted = tripleDesEncrypt(originalData, raw);
        } else {
            String data = plainText;
            String key = keyText;

            byte[] originalData = NfcUtils.hexToBytes(data);
            byte[] raw = NfcUtils.hexToBytes(key);
            // A key of 48 hex characters is used as is. Other lengths under 48 make
            // tripleDesEncrypt return null.
            encrypted = tripleDesEncrypt(originalData, raw);
        }
        return HexUtils.toHexString(encrypted);
    }

    public static byte[] desEncrypt(byte[] iv, byte[] plainData, byte[] keyData) {
        byte[] encryptedData = (byte[]) null;

        try {
            IvParameterSpec ivSpec = null;
            if (iv == null) ivSpec = new IvParameterSpec(EMPTY_IV);
            else {
                ivSpec = new IvParameterSpec(iv);
            }
            DESKeySpec keySpec = new DESKeySpec(keyData);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey securekey = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE. As in desDecrypt, only the first 8 key bytes are
            // used.
            cipher.init(1, securekey, ivSpec);

            encryptedData = cipher.doFinal(plainData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
}
