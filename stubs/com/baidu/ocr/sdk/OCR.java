// Stand-in for the Baidu OCR SDK's entry (com.baidu.ocr.sdk.OCR). initAccessTokenWithAkSk makes a
// token from the key pair locally (no cloud here); release drops it.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class OCR {
    private static final long TOKEN_LIFE_SECONDS = 30L * 24 * 3600;
    private static OCR instance;

    private Context context;
    private AccessToken accessToken;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        this.context = context == null ? null : context.getApplicationContext();
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            accessToken = null;
            if (listener != null) {
                listener.onError(new OCRError(OCRError.ACCESS_TOKEN_PARAM_ERROR, "ak or sk is empty"));
            }
            return;
        }
        accessToken = new AccessToken(digest(ak + ":" + sk + ":" + System.nanoTime()), TOKEN_LIFE_SECONDS);
        // Here the listener runs before this method returns, while the SDK calls it later, once
        // its token request to the cloud has answered.
        if (listener != null) {
            listener.onResult(accessToken);
        }
    }

    /** The token made by the last init, or null before init and after release. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        accessToken = null;
        context = null;
    }

    private static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
