/*
 * Holds the request for the banks face pay supports: just a merchant key and the flag, which every
 * instance starts with as getSupportFaceBankList.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: the banks face pay supports.
 */
public class GetSupportFaceBankParam extends BaseParam {
    public String merKey;
    public String flag = "getSupportFaceBankList";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
