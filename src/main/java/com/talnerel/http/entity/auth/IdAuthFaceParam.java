/*
 * Builds a face-photo request for identity checking. It carries the image data and a flag preset
 * to "idFaceAuth".
 */
package com.talnerel.http.entity.auth;

import com.talnerel.http.entity.BaseParam;

/**
 * customerIdCardAuthHandle: the face photo.
 */
public class IdAuthFaceParam extends BaseParam {
    /**
     * The image is held as a string, with no encoding or check here.
     */
    public String imageData;
    public String flag = "idFaceAuth";

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
