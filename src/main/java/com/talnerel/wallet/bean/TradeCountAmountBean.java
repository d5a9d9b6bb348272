package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The number and total amount of the trades of a period.
 */
public class TradeCountAmountBean implements Serializable {

    private String count;
    private String amount;

    public String getCount() {
        return count;
    }

    public String getAmount() {
        return amount;
    }
}
