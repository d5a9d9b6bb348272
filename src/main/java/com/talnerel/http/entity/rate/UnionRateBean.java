/*
 * Holds credit card fees as a UnionRateCardBean, which carries tier lists instead of the single
 * RateBean used by the other channel beans.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * The fees of UnionPay QR.
 */
public class UnionRateBean implements Serializable {
    private UnionRateCardBean CREDIT_CARD;

    public UnionRateCardBean getCREDIT_CARD() {
        return CREDIT_CARD;
    }

    public void setCREDIT_CARD(UnionRateCardBean CREDIT_CARD) {
        this.CREDIT_CARD = CREDIT_CARD;
    }
}
