/*
 * The top of the limits tree: three MerchantQuotaBean levels plus an AuthedCardQuota, all
 * Serializable, so the whole tree can be written as one extra.
 */
package com.talnerel.wallet.quota;

import java.io.Serializable;

/**
 * A merchant's limits by authentication level (walletApp/customer/getMyLines).
 */
public class QuotaBean implements Serializable {
    private MerchantQuotaBean baseCustomer;
    private MerchantQuotaBean authCustomer;
    private MerchantQuotaBean tAuthCustomer;
    private AuthedCardQuota authCard;

    public MerchantQuotaBean getBaseCustomer() {
        return baseCustomer;
    }

    public void setBaseCustomer(MerchantQuotaBean baseCustomer) {
        this.baseCustomer = baseCustomer;
    }

    public MerchantQuotaBean getAuthCustomer() {
        return authCustomer;
    }

    public void setAuthCustomer(MerchantQuotaBean authCustomer) {
        this.authCustomer = authCustomer;
    }

    /**
     * The names gettAuthCustomer and settAuthCustomer follow the JavaBean pattern for a field
     * whose second letter is upper case; renaming them can change how property-based mappers match
     * tAuthCustomer.
     */
    public MerchantQuotaBean gettAuthCustomer() {
        return tAuthCustomer;
    }

    public void settAuthCustomer(MerchantQuotaBean tAuthCustomer) {
        this.tAuthCustomer = tAuthCustomer;
    }

    public AuthedCardQuota getAuthCard() {
        return authCard;
    }

    public void setAuthCard(AuthedCardQuota authCard) {
        this.authCard = authCard;
    }
}
