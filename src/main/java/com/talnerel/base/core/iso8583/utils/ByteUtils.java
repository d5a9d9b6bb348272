package com.talnerel.base.core.iso8583.utils;

/**
 * Picture data for upload: Base64 without line breaks.
 */
public class ByteUtils {
    public static String encode(byte[] data) {
        return Base64Util.encode(data);
    }
}
