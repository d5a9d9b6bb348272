/*
 * An immutable event holding one insurance rule. All three getters return that same rule, so
 * callers may use any of them.
 */
package com.talnerel.http.common.event;

import com.talnerel.http.entity.insurance.InsuranceBean;

/**
 * The insurance rule that fits the amount entered.
 */
public class InsuranceEvent {
    private final InsuranceBean.InsuranceRulesBean rule;

    /**
     * The rule is stored as given; the constructor does not check it for null.
     */
    public InsuranceEvent(InsuranceBean.InsuranceRulesBean rule) {
        this.rule = rule;
    }

    public InsuranceBean.InsuranceRulesBean getInsuranceRule() {
        return rule;
    }

    public InsuranceBean.InsuranceRulesBean getInsuranceRules() {
        return rule;
    }

    public InsuranceBean.InsuranceRulesBean getRules() {
        return rule;
    }
}
