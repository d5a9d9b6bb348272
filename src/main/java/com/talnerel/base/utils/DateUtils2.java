package com.talnerel.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the account book: formatting and parsing in the device's time zone.
 */
public class DateUtils2 {

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static String formatCurrentTime(String pattern) {
        return formatNow(new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String formatMillis(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    /**
     * @return the time in milliseconds, or 0 when the text does not match the format
     */
    public static long parseMillis(String text, SimpleDateFormat format) {
        try {
            Date date = format.parse(text);
            return date == null ? 0L : date.getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /**
     * The day after a "yyyy-MM-dd" date, in the same format ("2024-02-28" gives "2024-02-29");
     * the text is returned unchanged when it is no such date.
     */
    public static String nextDay(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** Midnight at the start of this week's Monday. */
    public static long getMondayMillis() {
        Calendar calendar = Calendar.getInstance();
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** This week's Monday in the given format. */
    public static String formatThisMonday(SimpleDateFormat format) {
        return format.format(new Date(getMondayMillis()));
    }

    /** A field of the current time, e.g. Calendar.MONTH (0 for January). */
    public static int getCalendarField(int field) {
        return Calendar.getInstance().get(field);
    }
}
