package com.talnerel.wallet.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Unix time stamps in seconds, as text, for the ad rules (AdManager).
 */
public class TimeUtils {

    public static String currentStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The stamp of a date written in format, or "" when the text does not match it.
     */
    public static String parseToStamp(String date, String format) {
        if (date == null) {
            return "";
        }
        try {
            return String.valueOf(new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return "";
        }
    }
}
