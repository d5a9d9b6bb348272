package com.talnerel.http.entity;

/**
 * The answer of requestHandleController.action as ServerRequests returns it: mobileData is itself a
 * JSON text (or another text such as a Base64 ISO8583 reply), which callers parse again.
 */
public class HttpClientBean {
    private String code;
    private String msg;
    private String mobileData;
    private String loginKey;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMobileData() {
        return mobileData;
    }

    public void setMobileData(String mobileData) {
        this.mobileData = mobileData;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    @Override
    public String toString() {
        return "HttpClientBean{code='" + code + "', msg='" + msg + "', mobileData='" + mobileData + "'}";
    }
}
