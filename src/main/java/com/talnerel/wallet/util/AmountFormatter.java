/*
 * Parses amount strings into BigDecimal for sums, products, quotients and comparisons. Most
 * results are formatted through the shared pattern, but multiplyHalfUp and multiplyCeiling round
 * to two places themselves and return plain double text.
 */
package com.talnerel.wallet.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AmountFormatter {

    /**
     * Groups the integer part in threes and always shows two decimals, rounding half-even, so
     * 1234.5 becomes 1,234.50.
     */
    public static DecimalFormat format = new DecimalFormat(",##0.00");//格式化设置

    /**
     * 格式化金额 String类型
     * @param amount
     * @return
     */
    public static String formatAmount(String amount) {
        // Only this method turns null or empty input into 0.00; the other methods pass their input
        // straight to BigDecimal, which throws.
        if(amount == null || amount.isEmpty()){
            amount = "0.00";
        }
        BigDecimal b = new BigDecimal(amount);
        return format.format(b);
    }

    /**
     * 金额加法
     * @param amount1
     * @param amount2
     * @return
     */
    public static String addAmounts(String amount1,String amount2){
        BigDecimal b1 = new BigDecimal(amount1);
        BigDecimal b2 = new BigDecimal(amount2);
        return format.format(b1.add(b2));
    }

    /**
     * 判断金额
     * @param amount1
     * @param amount2
     * @return
     */
    public static boolean isGreaterOrEqual(String amount1,String amount2){
        // compareTo ignores scale, so comparing 1.0 with 1.00 returns true.
        BigDecimal b1 = new BigDecimal(amount1);
        BigDecimal b2 = new BigDecimal(amount2);
        // 结果 >=0，则b1大于等于b2
        return b1.compareTo(b2) >= 0;
    }

    /**
     * 金额乘法
     * @return
     */
    public static String multiplyAmounts(String amount1,String amount2){
        BigDecimal b1 = new BigDecimal(amount1);
        BigDecimal b2 = new BigDecimal(amount2);
        // The product is not rounded first, so the pattern's half-even rule applies and 0.125
        // times 1 formats as 0.12.
        return format.format(b1.multiply(b2));

    }

    /**
     * 金额除法
     * @return
     */
    public static String divideAmounts(String amount1,String amount2){
        BigDecimal b1 = new BigDecimal(amount1);
        BigDecimal b2 = new BigDecimal(amount2);
        // Rounds half-up to two places before formatting, so 2 / 3 gives 0.67; a zero divisor
        // throws ArithmeticException.
        return format.format(b1.divide(b2,2,BigDecimal.ROUND_HALF_UP));
    }

    /**
     * 乘法,小数点保留2位四舍五入
     * @param amount1
     * @param amount2
     * @return
     */
    public static String multiplyHalfUp(String amount1,String amount2) {
        BigDecimal b1 = new BigDecimal(amount1);
        BigDecimal b2 = new BigDecimal(amount2);
        BigDecimal b3 = b1.multiply(b2).setScale(2, RoundingMode.HALF_UP);
        // Goes through double, so 1.5 times 2 returns 3.0 with no grouping, and 0.125 times 1
        // returns 0.13.
        return String.valueOf(b3.doubleValue());
    }

    /**
     * 乘法,小数点保留两位，进一法
     * @param amount1
     * @param amount2
     * @return
     */
    public static String multiplyCeiling(String amount1,String amount2){
        BigDecimal b1 = new BigDecimal(amount1);
        BigDecimal b2 = new BigDecimal(amount2);
        // CEILING rounds toward positive infinity, so 0.121 gives 0.13 and -0.129 gives -0.12.
        BigDecimal b3 = b1.multiply(b2).setScale(2, RoundingMode.CEILING);
        return String.valueOf(b3.doubleValue());
    }

}
