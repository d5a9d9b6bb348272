/*
 * Holds the request that checks a face photo, as a BaseParam subclass whose public fields mirror
 * its accessors; the photo itself goes in the String imageData.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: checks a face photo.
 */
public class DetectFaceParam extends BaseParam {
    public String merKey;
    public String phoneNo;
    public String facePayCustomerNo;
    /**
     * imageData is held as one String, so a binary photo must be turned into text before it is
     * set, and this class does no encoding itself.
     */
    public String imageData;
    public String noEncryptKey;
    /**
     * Every new instance has flag preset to detectFace.
     */
    public String flag = "detectFace";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getFacePayCustomerNo() {
        return facePayCustomerNo;
    }

    public void setFacePayCustomerNo(String facePayCustomerNo) {
        this.facePayCustomerNo = facePayCustomerNo;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getNoEncryptKey() {
        return noEncryptKey;
    }

    public void setNoEncryptKey(String noEncryptKey) {
        this.noEncryptKey = noEncryptKey;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
