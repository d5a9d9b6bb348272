package com.talnerel.wallet.util;

import com.talnerel.http.entity.rate.PeriodRateBean;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Orders the rate periods by their start amount, lowest first; a missing or unreadable start
 * amount counts as 0.
 */
public class PeriodRateComparator implements Comparator<PeriodRateBean> {

    @Override
    public int compare(PeriodRateBean a, PeriodRateBean b) {
        return amount(a).compareTo(amount(b));
    }

    private static BigDecimal amount(PeriodRateBean bean) {
        try {
            return new BigDecimal(bean.getStartAmount().trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
