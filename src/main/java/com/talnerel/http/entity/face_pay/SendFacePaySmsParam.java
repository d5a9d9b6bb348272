/*
 * Holds the request that sends the SMS for a face payment. It has the same fields as
 * ValidateFacePaySmsParam, and only the preset flag differs.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: the SMS of a face payment.
 */
public class SendFacePaySmsParam extends BaseParam {
    public String merKey;
    public String phoneNo;
    /**
     * smsCode is a field here as well; it stays null until set, and nothing in this class requires
     * it.
     */
    public String smsCode;
    public String flag = "sendFacePaySms";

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

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
