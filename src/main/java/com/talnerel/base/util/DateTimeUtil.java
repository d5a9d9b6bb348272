package com.talnerel.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Current date and time in the compact forms the trade messages and the identity-card checks use.
 */
public class DateTimeUtil {

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** Today as "yyyyMMdd". */
    public static String getCurrentDate() {
        return now("yyyyMMdd");
    }

    /** Now as "yyyyMMddHHmmss". */
    public static String getCurrentTime() {
        return now("yyyyMMddHHmmss");
    }

    /** Now as "yyyyMMddHHmmss". */
    public static String getDateTime() {
        return getCurrentTime();
    }

    /** Today as "MMdd", the transaction-date form of the card messages. */
    public static String getDate() {
        return now("MMdd");
    }

    /**
     * "yyyyMMddHHmmss" becomes "yyyy-MM-dd HH:mm:ss"; "MMddHHmmss" is read as this year. Any other
     * text is returned unchanged.
     */
    public static String formatDateTime(String compact) {
        if (compact == null || !compact.matches("\\d+")) {
            return compact;
        }
        String full;
        if (compact.length() == 14) {
            full = compact;
        } else if (compact.length() == 10) {
            full = Calendar.getInstance().get(Calendar.YEAR) + compact;
        } else {
            return compact;
        }
        return full.substring(0, 4) + "-" + full.substring(4, 6) + "-" + full.substring(6, 8) + " "
                + full.substring(8, 10) + ":" + full.substring(10, 12) + ":" + full.substring(12, 14);
    }

    public static String formatTradeTime(String compact) {
        return formatDateTime(compact);
    }
}
