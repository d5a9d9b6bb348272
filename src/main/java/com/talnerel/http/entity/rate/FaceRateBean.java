/*
 * Holds one CardRateBean for credit cards only; the accessors keep the field's upper-case name
 * CREDIT_CARD.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * The fees of face pay.
 */
public class FaceRateBean implements Serializable {
    private CardRateBean CREDIT_CARD;

    public CardRateBean getCREDIT_CARD() {
        return CREDIT_CARD;
    }

    public void setCREDIT_CARD(CardRateBean CREDIT_CARD) {
        this.CREDIT_CARD = CREDIT_CARD;
    }
}
