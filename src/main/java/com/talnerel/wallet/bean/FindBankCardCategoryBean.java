/*
 * The read-only answer of a card lookup: the card category and the opening bank's code and name,
 * as strings with getters and no setters.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * The bank and category of a card number.
 */
public class FindBankCardCategoryBean implements Serializable {

    private String bankCardCategory;
    private String openBankCode;
    private String openBankName;

    public String getBankCardCategory() {
        return bankCardCategory;
    }

    public String getOpenBankCode() {
        return openBankCode;
    }

    public String getOpenBankName() {
        return openBankName;
    }
}
