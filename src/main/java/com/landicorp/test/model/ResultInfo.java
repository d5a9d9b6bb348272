/*
 * Pairs an integer code with a message; the no-argument constructor leaves code 0 and message
 * null.
 */
package com.landicorp.test.model;

public class ResultInfo {
    public ResultInfo() {

    }
    public ResultInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
    public int code;
    public String message;
}
