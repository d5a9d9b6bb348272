/*
 * Three limits kept as the server's strings, unparsed. This type is nested for credit cards in
 * AuthedCardQuota and for both credit and debit cards in MerchantQuotaBean, so a change here
 * affects all of them.
 */
package com.talnerel.wallet.quota;

import java.io.Serializable;

/**
 * The limits of one card kind.
 */
public class CardQuotaBean implements Serializable {
    private String single;
    private String cardDaily;
    private String cusDaily;

    public String getSingle() {
        return single;
    }

    public void setSingle(String single) {
        this.single = single;
    }

    public String getCardDaily() {
        return cardDaily;
    }

    public void setCardDaily(String cardDaily) {
        this.cardDaily = cardDaily;
    }

    public String getCusDaily() {
        return cusDaily;
    }

    public void setCusDaily(String cusDaily) {
        this.cusDaily = cusDaily;
    }
}
