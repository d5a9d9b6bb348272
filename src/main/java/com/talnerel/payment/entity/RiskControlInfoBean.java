package com.talnerel.payment.entity;

import java.io.Serializable;

/**
 * What the server says to do after a payment its risk rules stopped: the message, and the page the user is offered.
 */
public class RiskControlInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msg;
    private String skipPageName;
    private String toSkipPageParam;
    private String code;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSkipPageName() {
        return skipPageName;
    }

    public void setSkipPageName(String skipPageName) {
        this.skipPageName = skipPageName;
    }

    public String getToSkipPageParam() {
        return toSkipPageParam;
    }

    public void setToSkipPageParam(String toSkipPageParam) {
        this.toSkipPageParam = toSkipPageParam;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "RiskControlInfoBean{msg=" + msg + ", skipPageName=" + skipPageName + ", toSkipPageParam=" + toSkipPageParam + "}";
    }
}
