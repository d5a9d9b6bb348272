/*
 * Base of BankCardResult and IDCardResult holding a code and a msg string, which those subclasses
 * inherit through the accessors here.
 */
package com.talnerel.http.entity.ocr;

import java.io.Serializable;

/**
 * The answer of a recognition.
 */
public class ResponseResult implements Serializable {
    private String code;
    private String msg;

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
}
