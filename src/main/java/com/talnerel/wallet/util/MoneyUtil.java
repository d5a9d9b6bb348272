package com.talnerel.wallet.util;

import java.math.BigDecimal;

/**
 * Sums of amounts given as text, exact to the fen.
 */
public class MoneyUtil {

    /** a + b with two decimals; an empty or unreadable amount counts as 0. */
    public static String moneyAdd(String a, String b) {
        return amount(a).add(amount(b)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
