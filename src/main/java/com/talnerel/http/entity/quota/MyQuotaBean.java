/*
 * Nested limit record: the outer bean holds four QuotaItem groups and a virPosSn string, each
 * QuotaItem holds a magneticCard string and a CardQuota for credit and for debit cards, and each
 * CardQuota holds three limit strings. A caller reads a limit by walking down, for example
 * getAuthCustomer().getCreditCard().getSingle(), and any level may be null if never set.
 */
package com.talnerel.http.entity.quota;

import java.io.Serializable;

/**
 * A merchant's limits by authentication level.
 */
public class MyQuotaBean implements Serializable {
    private QuotaItem baseCustomer;
    private QuotaItem authCustomer;
    /**
     * The field is tAuthCustomer but its accessors are getTAuthCustomer and setTAuthCustomer, with
     * the first letter capitalised.
     */
    private QuotaItem tAuthCustomer;
    private QuotaItem authCard;
    private String virPosSn;

    /**
     * Three limits for one card kind, kept as strings; nothing here parses them or checks that
     * single stays within the daily limits.
     */
    public static class CardQuota implements Serializable {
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

    /**
     * Limits of one group: magneticCard is a plain string, while credit and debit cards each get a
     * full CardQuota.
     */
    public static class QuotaItem implements Serializable {
        private String magneticCard;
        private CardQuota creditCard;
        private CardQuota debitCard;

        public String getMagneticCard() {
            return magneticCard;
        }

        public void setMagneticCard(String magneticCard) {
            this.magneticCard = magneticCard;
        }

        public CardQuota getCreditCard() {
            return creditCard;
        }

        public void setCreditCard(CardQuota creditCard) {
            this.creditCard = creditCard;
        }

        public CardQuota getDebitCard() {
            return debitCard;
        }

        public void setDebitCard(CardQuota debitCard) {
            this.debitCard = debitCard;
        }
    }

    public QuotaItem getBaseCustomer() {
        return baseCustomer;
    }

    public void setBaseCustomer(QuotaItem baseCustomer) {
        this.baseCustomer = baseCustomer;
    }

    public QuotaItem getAuthCustomer() {
        return authCustomer;
    }

    public void setAuthCustomer(QuotaItem authCustomer) {
        this.authCustomer = authCustomer;
    }

    public QuotaItem getTAuthCustomer() {
        return tAuthCustomer;
    }

    public void setTAuthCustomer(QuotaItem tAuthCustomer) {
        this.tAuthCustomer = tAuthCustomer;
    }

    public QuotaItem getAuthCard() {
        return authCard;
    }

    public void setAuthCard(QuotaItem authCard) {
        this.authCard = authCard;
    }

    public String getVirPosSn() {
        return virPosSn;
    }

    public void setVirPosSn(String virPosSn) {
        this.virPosSn = virPosSn;
    }
}
