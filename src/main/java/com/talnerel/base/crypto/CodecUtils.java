package com.talnerel.base.crypto;

/**
 * The codec of the repositories' requests (BaseRepository: encryptData = encrypt(json),
 * signature = sign(encryptData)). Same rule as com.talnerel.base.codec.CodecUtils.
 */
public class CodecUtils {

    public static String encrypt(String text) {
        return com.talnerel.base.codec.CodecUtils.encrypt(text);
    }

    public static String sign(String text) {
        return com.talnerel.base.codec.CodecUtils.signParam(text);
    }
}
