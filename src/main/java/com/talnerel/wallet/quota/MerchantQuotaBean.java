/*
 * Groups the limits of one level: magneticCard and t0 as single strings, plus a CardQuotaBean each
 * for credit and debit cards.
 */
package com.talnerel.wallet.quota;

import java.io.Serializable;

/**
 * The limits of one authentication level.
 */
public class MerchantQuotaBean implements Serializable {
    /**
     * Every value stays the string it was set to, and callers parse it themselves; each field is
     * null until set.
     */
    private String magneticCard;
    private String t0;
    private CardQuotaBean creditCard;
    private CardQuotaBean debitCard;

    public String getMagneticCard() {
        return magneticCard;
    }

    public void setMagneticCard(String magneticCard) {
        this.magneticCard = magneticCard;
    }

    public String getT0() {
        return t0;
    }

    public void setT0(String t0) {
        this.t0 = t0;
    }

    public CardQuotaBean getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CardQuotaBean creditCard) {
        this.creditCard = creditCard;
    }

    public CardQuotaBean getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(CardQuotaBean debitCard) {
        this.debitCard = debitCard;
    }
}
