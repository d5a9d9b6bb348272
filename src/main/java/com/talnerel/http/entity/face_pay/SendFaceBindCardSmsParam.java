/*
 * Holds the request that sends the SMS for binding a face pay card, as a BaseParam subclass. Its
 * six data fields have the same names as the first six of FaceBindCardParam, which adds the SMS
 * code and the order fields.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: the SMS of a face pay card binding.
 */
public class SendFaceBindCardSmsParam extends BaseParam {
    public String merKey;
    public String bindCusNo;
    public String cardNo;
    /**
     * cardNo, cvn2 and validDate are plain Strings with no format check here.
     */
    public String cvn2;
    public String validDate;
    public String phoneNo;
    /**
     * Every new instance has flag preset to sendFaceBindSms.
     */
    public String flag = "sendFaceBindSms";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getBindCusNo() {
        return bindCusNo;
    }

    public void setBindCusNo(String bindCusNo) {
        this.bindCusNo = bindCusNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCvn2() {
        return cvn2;
    }

    public void setCvn2(String cvn2) {
        this.cvn2 = cvn2;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
