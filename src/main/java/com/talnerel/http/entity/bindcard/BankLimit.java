/*
 * Holds a bank's single and daily limits as strings, each with a getter and setter.
 */
package com.talnerel.http.entity.bindcard;

import java.io.Serializable;

/**
 * The limits of a bank.
 */
public class BankLimit implements Serializable {
    /**
     * Both limits are text; comparing an amount against them needs parsing by the caller.
     */
    private String singleLimit;
    private String dayLimit;

    public String getSingleLimit() {
        return singleLimit;
    }

    public void setSingleLimit(String singleLimit) {
        this.singleLimit = singleLimit;
    }

    public String getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(String dayLimit) {
        this.dayLimit = dayLimit;
    }
}
