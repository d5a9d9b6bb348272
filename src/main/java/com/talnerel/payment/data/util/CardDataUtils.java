package com.talnerel.payment.data.util;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Formats of card-payment values: amounts in fen as 12 digits, trace and serial numbers as 6
 * digits, track 2 with '=' as separator.
 */
public class CardDataUtils {

    /**
     * An amount in yuan ("12.34") as the 12 digits of fen ("000000001234").
     */
    public static String formatAmount(String amount) {
        long fen = new BigDecimal(amount.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        return String.format(Locale.US, "%012d", fen);
    }

    /**
     * The same 12 digits, as the hex value of a 6-byte BCD field.
     */
    public static String encodeValue(String amount) {
        return formatAmount(amount);
    }

    /**
     * A trace or serial number as 6 digits; 0 or less and above 999999 wrap to 1.
     */
    public static String formatSerialNo(int serialNo) {
        if (serialNo <= 0 || serialNo > 999999) {
            serialNo = 1;
        }
        return String.format(Locale.US, "%06d", serialNo);
    }

    public static String padSerialNo(int serialNo) {
        return formatSerialNo(serialNo);
    }

    public static String padNumber(int number) {
        return formatSerialNo(number);
    }

    public static String formatTraceNo(int traceNo) {
        return formatSerialNo(traceNo);
    }

    /**
     * Track 2 as the reader gives it (hex digits, 'D' as separator, 'F' padding) in the form the
     * message carries: digits with '=' as separator.
     */
    public static String formatTrack2(String track2) {
        if (track2 == null) {
            return null;
        }
        String t = track2.trim().toUpperCase(Locale.US);
        int f = t.indexOf('F');
        if (f >= 0) {
            t = t.substring(0, f);
        }
        return t.replace('D', '=');
    }
}
