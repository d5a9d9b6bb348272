// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public final class Base64Utils {
    private Base64Utils() {
    }

    /** The bytes of a Base64 text; null for null or text that is no Base64. */
    public static byte[] decode(String text, int flags) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeToString(byte[] data, int flags) {
        return data == null ? null : Base64.encodeToString(data, flags);
    }
}
