// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.model;

/** One captured picture, Base64 encoded, with its clarity score. */
public class ImageInfo {
    private final String base64;
    private final float clarity;

    public ImageInfo(String base64, float clarity) {
        this.base64 = base64;
        this.clarity = clarity;
    }

    public String getBase64() {
        return base64;
    }

    public float getClarity() {
        return clarity;
    }
}
