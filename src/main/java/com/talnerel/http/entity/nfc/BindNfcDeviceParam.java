/*
 * Request parameters adding a merKey, an actCode and an actCodeErrorNum to BaseParam, with flag
 * preset to "bindNfcDevice". All fields are public and also have accessors, so code may write them
 * directly and bypass the setters.
 */
package com.talnerel.http.entity.nfc;

import com.talnerel.http.entity.BaseParam;

/**
 * posBindHandle: binds a virtual reader.
 */
public class BindNfcDeviceParam extends BaseParam {
    public String merKey;
    public String actCode;
    public String actCodeErrorNum;
    public String flag = "bindNfcDevice";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getActCode() {
        return actCode;
    }

    public void setActCode(String actCode) {
        this.actCode = actCode;
    }

    public String getActCodeErrorNum() {
        return actCodeErrorNum;
    }

    public void setActCodeErrorNum(String actCodeErrorNum) {
        this.actCodeErrorNum = actCodeErrorNum;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
