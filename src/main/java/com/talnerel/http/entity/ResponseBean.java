package com.talnerel.http.entity;

/**
 * The answer of the app server to HttpApiManager's calls: code, msg and the data as mobileData.
 * A password login also carries the loginKey at the top level.
 */
public class ResponseBean<T> {
    private String code;
    private String msg;
    private T mobileData;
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

    public T getMobileData() {
        return mobileData;
    }

    public void setMobileData(T mobileData) {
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
        return "ResponseBean{code='" + code + "', msg='" + msg + "', mobileData=" + mobileData + "}";
    }
}
