/*
 * Builds a request for the merchant's channels. It carries a flag with no preset value, a merchant
 * key, an activation code and an error count.
 */
package com.talnerel.http.entity.array_method;

import com.talnerel.http.entity.BaseParam;

/**
 * refreshInfoHandle: the merchant's channels.
 */
public class CustomerArrayMethodParam extends BaseParam {
    /**
     * Unlike most flags in these requests, this one has no default. It stays null after the
     * no-argument constructor until setFlag is called.
     */
    public String flag;
    public String merKey;
    public String actCode;
    /**
     * The error count is kept as a string; nothing here increments or checks it.
     */
    public String actCodeErrorNum;

    public CustomerArrayMethodParam() {
    }

    /**
     * username, loginKey and customerNo are not declared in this class, so they are inherited
     * fields. merKey, actCode and actCodeErrorNum stay null here.
     */
    public CustomerArrayMethodParam(String username, String loginKey, String customerNo, String flag) {
        this.username = username;
        this.loginKey = loginKey;
        this.customerNo = customerNo;
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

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
}
