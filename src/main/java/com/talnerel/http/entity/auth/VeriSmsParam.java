/*
 * Builds a request that checks a business SMS code. It carries the phone number, code, business
 * type, template id and a flag.
 */
package com.talnerel.http.entity.auth;

import com.talnerel.http.entity.BaseParam;

/**
 * sendSmsHandle: checks a business SMS code.
 */
public class VeriSmsParam extends BaseParam {
    public String phoneNo;
    public String smsCode;
    public String businessType;
    public String templateId;
    /**
     * No default flag here either, so the caller must set it. Its fields match SmsParam one for
     * one.
     */
    public String flag;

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

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
