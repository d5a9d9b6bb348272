/*
 * Serializable like its nested CardQuotaBean, so the whole object can be written into a Bundle or
 * Intent; a field of a non-serializable type would make that fail.
 */
package com.talnerel.wallet.quota;

import java.io.Serializable;

/**
 * The limits of an authenticated card.
 */
public class AuthedCardQuota implements Serializable {
    private String t0;
    private CardQuotaBean creditCard;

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
}
