/*
 * Holds the account balance as a string, with no parsing or check.
 */
package com.talnerel.http.entity.balance;

import java.io.Serializable;

/**
 * The account balance.
 */
public class BalanceInfo implements Serializable {
    private String balance;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
