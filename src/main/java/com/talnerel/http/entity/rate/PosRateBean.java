/*
 * Card reader fees split into a CardRateBean for credit cards and one for debit cards, with
 * accessors named after the upper-case fields CREDIT_CARD and DEBIT_CARD.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * The fees of card reader payments.
 */
public class PosRateBean implements Serializable {
    private CardRateBean CREDIT_CARD;
    private CardRateBean DEBIT_CARD;

    public CardRateBean getCREDIT_CARD() {
        return CREDIT_CARD;
    }

    public void setCREDIT_CARD(CardRateBean CREDIT_CARD) {
        this.CREDIT_CARD = CREDIT_CARD;
    }

    public CardRateBean getDEBIT_CARD() {
        return DEBIT_CARD;
    }

    public void setDEBIT_CARD(CardRateBean DEBIT_CARD) {
        this.DEBIT_CARD = DEBIT_CARD;
    }
}
