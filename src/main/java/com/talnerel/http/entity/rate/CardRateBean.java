/*
 * Groups three RateBean entries, under the field names t0, t1 and d1, for one card kind; each is
 * reached through its own getter and is null when not set.
 */
package com.talnerel.http.entity.rate;

import java.io.Serializable;

/**
 * The fees of a card kind.
 */
public class CardRateBean implements Serializable {
    private RateBean t0;
    private RateBean t1;
    private RateBean d1;

    public RateBean getT0() {
        return t0;
    }

    public void setT0(RateBean t0) {
        this.t0 = t0;
    }

    public RateBean getT1() {
        return t1;
    }

    public void setT1(RateBean t1) {
        this.t1 = t1;
    }

    public RateBean getD1() {
        return d1;
    }

    public void setD1(RateBean d1) {
        this.d1 = d1;
    }
}
