/*
 * Holds a merchant's settlement channel data as eight string fields, each with a getter and
 * setter. These are t0, t1, d1Pos, t0Quick, quickPassT0, a settle time, mergeFee and the server's
 * date. No value is parsed or checked, so callers must interpret the strings themselves.
 */
package com.talnerel.http.entity.array_method;

import java.io.Serializable;

/**
 * The settlement channels a merchant may use.
 */
public class CustomerArrayMethodBean implements Serializable {
    /**
     * Each channel entry is a string, not a boolean, so a test on it has to compare the text.
     */
    private String t0;
    private String t1;
    private String d1Pos;
    private String t0Quick;
    private String quickPassT0;
    /**
     * t0SettleTime and serverDate are kept as text; comparing them as times needs parsing by the
     * caller.
     */
    private String t0SettleTime;
    /**
     * mergeFee is a string like the rest; nothing here converts it to a number.
     */
    private String mergeFee;
    private String serverDate;

    public String getT0() {
        return t0;
    }

    public void setT0(String t0) {
        this.t0 = t0;
    }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getD1Pos() {
        return d1Pos;
    }

    public void setD1Pos(String d1Pos) {
        this.d1Pos = d1Pos;
    }

    public String getT0Quick() {
        return t0Quick;
    }

    public void setT0Quick(String t0Quick) {
        this.t0Quick = t0Quick;
    }

    public String getQuickPassT0() {
        return quickPassT0;
    }

    public void setQuickPassT0(String quickPassT0) {
        this.quickPassT0 = quickPassT0;
    }

    public String getT0SettleTime() {
        return t0SettleTime;
    }

    public void setT0SettleTime(String t0SettleTime) {
        this.t0SettleTime = t0SettleTime;
    }

    public String getMergeFee() {
        return mergeFee;
    }

    public void setMergeFee(String mergeFee) {
        this.mergeFee = mergeFee;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }
}
