package com.talnerel.base.codec;

import okio.ByteString;

/**
 * The request payload codec of the app's protocol. The payload text ("name=value::name=value" or
 * JSON) travels as encryptData, the Base64 form of its UTF-8 bytes; decode gives the text back.
 * signParam is the SHA-256 hex digest of the text it is given. The stand-in server reads requests
 * with this same class, so both sides apply one rule.
 */
public class CodecUtils {

    public static String encode(String text) throws Exception {
        if (text == null) {
            return null;
        }
        return ByteString.encodeUtf8(text).base64();
    }

    /**
     * Throws when the text is no Base64; callers such as HttpApiManager.decodeOrNull catch it.
     */
    public static String decode(String encoded) throws Exception {
        if (encoded == null) {
            return null;
        }
        ByteString bytes = ByteString.decodeBase64(encoded.trim());
        if (bytes == null) {
            throw new IllegalArgumentException("not an encoded payload");
        }
        return bytes.utf8();
    }

    public static String encrypt(String text) {
        return text == null ? null : ByteString.encodeUtf8(text).base64();
    }

    public static String signParam(String text) {
        return text == null ? null : ByteString.encodeUtf8(text).sha256().hex();
    }
}
