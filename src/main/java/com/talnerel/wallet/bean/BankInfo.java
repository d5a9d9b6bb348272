package com.talnerel.wallet.bean;

import java.io.Serializable;

/**
 * What the bank of a card number is: bank name, card type, opening bank.
 */
public class BankInfo implements Serializable {

    private String bankName;
    /** 0 debit card, 1 credit card. */
    private int cardType;
    private String openBankName;

    public String getBankName() {
        return bankName;
    }

    public int getCardType() {
        return cardType;
    }

    public String getOpenBankName() {
        return openBankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setOpenBankName(String openBankName) {
        this.openBankName = openBankName;
    }
}
