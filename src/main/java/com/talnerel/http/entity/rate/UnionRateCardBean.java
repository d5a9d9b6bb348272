/*
 * Two lists of PeriodRateBean tiers under t0 and t1; the setters store the given list reference
 * itself, so later changes to that list show here, and either may be null.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;
import java.util.List;

/**
 * The tiered fees of UnionPay QR.
 */
public class UnionRateCardBean implements Serializable {
    private List<PeriodRateBean> t0;
    private List<PeriodRateBean> t1;

    public List<PeriodRateBean> getT0() {
        return t0;
    }

    public void setT0(List<PeriodRateBean> t0) {
        this.t0 = t0;
    }

    public List<PeriodRateBean> getT1() {
        return t1;
    }

    public void setT1(List<PeriodRateBean> t1) {
        this.t1 = t1;
    }
}
