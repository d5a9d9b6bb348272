/*
 * Holds the insurance offer a payment may carry: an on-off switch of type OnOffKeyType, the
 * insurer's name, an interest loss rate and the rules. It holds both a single InsuranceRulesBean
 * and a list of them, and nothing here links the two, so a reader must choose which to use. The
 * nested CompensateMode enum types each rule's compensation mode.
 */
package com.talnerel.http.entity.insurance;

import java.io.Serializable;
import java.util.List;

/**
 * The insurance a payment may carry.
 */
public class InsuranceBean implements Serializable {
    private com.talnerel.http.entity.OnOffKeyType onOffKey;
    private String insuranceCompanyName;
    /**
     * interestLossRate is text, with no parsing or range check here.
     */
    private String interestLossRate;
    /**
     * insuranceRule and insuranceRules are set and read independently. Setting one leaves the
     * other unchanged, and the list is kept by reference, not copied.
     */
    private InsuranceRulesBean insuranceRule;
    private List<InsuranceRulesBean> insuranceRules;

    /**
     * A rule with no mode set returns null from getCompensateMode, so a switch over the mode needs
     * a null check before it, because switching on a null enum throws NullPointerException.
     */
    public enum CompensateMode {
        PERCENTAGE, FIXED
    }

    public com.talnerel.http.entity.OnOffKeyType getOnOffKey() {
        return onOffKey;
    }

    public void setOnOffKey(com.talnerel.http.entity.OnOffKeyType onOffKey) {
        this.onOffKey = onOffKey;
    }

    public String getInsuranceCompanyName() {
        return insuranceCompanyName;
    }

    public void setInsuranceCompanyName(String insuranceCompanyName) {
        this.insuranceCompanyName = insuranceCompanyName;
    }

    public String getInterestLossRate() {
        return interestLossRate;
    }

    public void setInterestLossRate(String interestLossRate) {
        this.interestLossRate = interestLossRate;
    }

    public InsuranceRulesBean getInsuranceRule() {
        return insuranceRule;
    }

    public void setInsuranceRule(InsuranceRulesBean insuranceRule) {
        this.insuranceRule = insuranceRule;
    }

    public List<InsuranceRulesBean> getInsuranceRules() {
        return insuranceRules;
    }

    public void setInsuranceRules(List<InsuranceRulesBean> insuranceRules) {
        this.insuranceRules = insuranceRules;
    }

    /**
     * Holds one rule's amounts. As a static nested class, it can be built without an InsuranceBean
     * instance. Most fields are Strings, but transAmountMinValue and transAmountMaxValue are
     * doubles, and nothing here keeps them in step with minAmount, maxAmount or the compare
     * values.
     */
    public static class InsuranceRulesBean implements Serializable {
        private String singlePremium;
        private String capitalSafetyLimit;
        private String minAmount;
        private String maxAmount;
        private String compensateAmount;
        private String afterRulesAmount;
        private CompensateMode compensateMode;
        /**
         * compareMinValue and compareMaxValue are kept as text beside the numeric bounds, with no
         * conversion between them.
         */
        private String compareMinValue;
        private String compareMaxValue;
        /**
         * The two doubles default to 0.0 when never set, so an unset bound cannot be told from a
         * real zero. Decimal amounts such as 0.1 are held as the nearest binary double, not
         * exactly.
         */
        private double transAmountMinValue;
        private double transAmountMaxValue;

        public String getCompareMinValue() {
            return compareMinValue;
        }

        public void setCompareMinValue(String compareMinValue) {
            this.compareMinValue = compareMinValue;
        }

        public String getCompareMaxValue() {
            return compareMaxValue;
        }

        public void setCompareMaxValue(String compareMaxValue) {
            this.compareMaxValue = compareMaxValue;
        }

        public double getTransAmountMinValue() {
            return transAmountMinValue;
        }

        public void setTransAmountMinValue(double transAmountMinValue) {
            this.transAmountMinValue = transAmountMinValue;
        }

        public double getTransAmountMaxValue() {
            return transAmountMaxValue;
        }

        public void setTransAmountMaxValue(double transAmountMaxValue) {
            this.transAmountMaxValue = transAmountMaxValue;
        }

        public String getSinglePremium() {
            return singlePremium;
        }

        public void setSinglePremium(String singlePremium) {
            this.singlePremium = singlePremium;
        }

        public String getCapitalSafetyLimit() {
            return capitalSafetyLimit;
        }

        public void setCapitalSafetyLimit(String capitalSafetyLimit) {
            this.capitalSafetyLimit = capitalSafetyLimit;
        }

        public String getMinAmount() {
            return minAmount;
        }

        public void setMinAmount(String minAmount) {
            this.minAmount = minAmount;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(String maxAmount) {
            this.maxAmount = maxAmount;
        }

        public String getCompensateAmount() {
            return compensateAmount;
        }

        public void setCompensateAmount(String compensateAmount) {
            this.compensateAmount = compensateAmount;
        }

        public String getAfterRulesAmount() {
            return afterRulesAmount;
        }

        public void setAfterRulesAmount(String afterRulesAmount) {
            this.afterRulesAmount = afterRulesAmount;
        }

        public CompensateMode getCompensateMode() {
            return compensateMode;
        }

        public void setCompensateMode(CompensateMode compensateMode) {
            this.compensateMode = compensateMode;
        }
    }
}
