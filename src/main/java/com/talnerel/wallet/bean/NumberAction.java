package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * A key of the pay-password keyboard: the action ("1" a digit, "2" delete, "3" confirm, "4" as the
 * keyboard screen defines it) and the digit typed.
 */
public class NumberAction implements Serializable {

    private String action;
    private String number;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
