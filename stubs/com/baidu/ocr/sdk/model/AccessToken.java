// Stand-in for the Baidu OCR SDK's token (com.baidu.ocr.sdk.model.AccessToken). OCR makes it
// locally from the key pair; it lasts expiresIn seconds.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;
    private final long createdAt;
    private final long expiresIn;

    public AccessToken(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.createdAt = System.currentTimeMillis();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() - createdAt > expiresIn * 1000L;
    }
}
