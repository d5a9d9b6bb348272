/*
 * Holds the request that binds a platform partner number, as a BaseParam subclass whose public
 * fields each have a getter and setter.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: binds the platform id.
 */
public class BindPlatFormParam extends BaseParam {
    public String merKey;
    public String bindPartnerNo;
    public String busType;
    /**
     * The field initializer runs on construction, so every instance starts with flag set to
     * bindPlatForm. setFlag can replace it, and the other fields stay null until set.
     */
    public String flag = "bindPlatForm";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getBindPartnerNo() {
        return bindPartnerNo;
    }

    public void setBindPartnerNo(String bindPartnerNo) {
        this.bindPartnerNo = bindPartnerNo;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
