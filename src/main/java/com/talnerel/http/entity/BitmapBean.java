package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * The picture of an image code: the PNG as Base64 and the dynamicId the code is checked under.
 */
public class BitmapBean implements Serializable {
    private String imageBase64;
    private String dynamicId;

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }
}
