package com.garrator.sugermarry.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times as the server sends them ("yyyy-MM-dd HH:mm:ss") turned into what the lists show. A time that
 * cannot be read is shown as it came ("" for none).
 */
public final class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * All spans are in milliseconds.
     */
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;

    private TimeUtils() {
    }

    /** Milliseconds of a server time, or -1 if it cannot be read. */
    public static long string2Millis(String time) {
        if (time == null) {
            return -1;
        }
        try {
            // A new format each call, as SimpleDateFormat is not thread-safe. It uses the default
            // time zone, is lenient (month 13 rolls into the next year) and ignores text after the
            // seconds.
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    /** See {@link #getFriendlyTimeSpanByNow(long)}. */
    public static String getFriendlyTimeSpanByNow(String time) {
        long millis = string2Millis(time);
        // Any negative result counts as unreadable, and the text is shown as it came.
        return millis < 0 ? nonNull(time) : getFriendlyTimeSpanByNow(millis);
    }

    /**
     * How long ago: 刚刚 (under a minute), N分钟前 (under an hour), 今天 HH:mm, 昨天 HH:mm, else the date
     * (yyyy-MM-dd). A time in the future shows its date.
     */
    public static String getFriendlyTimeSpanByNow(long millis) {
        long now = System.currentTimeMillis();
        long span = now - millis;
        if (span < 0) {
            return millis2String(millis, "yyyy-MM-dd");
        }
        if (span < MINUTE) {
            return "刚刚";
        }
        if (span < HOUR) {
            // Rounds down: 119 seconds ago shows 1分钟前, and 59 minutes shows 59分钟前.
            return (span / MINUTE) + "分钟前";
        }
        // Midnight in the device's time zone; a time over an hour old but after it is today.
        long today = startOfDay(now);
        if (millis >= today) {
            return "今天 " + millis2String(millis, "HH:mm");
        }
        // The previous midnight is taken as 24 hours before this one.
        if (millis >= today - 24 * HOUR) {
            return "昨天 " + millis2String(millis, "HH:mm");
        }
        return millis2String(millis, "yyyy-MM-dd");
    }

    /** The day only, for lists of when something was done: 今天, 昨天, MM-dd this year, else yyyy-MM-dd. */
    public static String getFriendlyTimeSpanByNow2(String time) {
        long millis = string2Millis(time);
        if (millis < 0) {
            return nonNull(time);
        }
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        // The upper bound keeps times later than today out.
        if (millis >= today && millis < today + 24 * HOUR) {
            return "今天";
        }
        if (millis >= today - 24 * HOUR && millis < today) {
            return "昨天";
        }
        // Years are compared as formatted text in the default zone.
        boolean thisYear = millis2String(millis, "yyyy").equals(millis2String(now, "yyyy"));
        return millis2String(millis, thisYear ? "MM-dd" : "yyyy-MM-dd");
    }

    public static boolean isToday(String time) {
        long millis = string2Millis(time);
        long today = startOfDay(System.currentTimeMillis());
        // An unreadable time (-1) is never inside the range, so it gives false.
        return millis >= today && millis < today + 24 * HOUR;
    }

    public static boolean isYesterday(String time) {
        long millis = string2Millis(time);
        long today = startOfDay(System.currentTimeMillis());
        return millis >= today - 24 * HOUR && millis < today;
    }

    /** The day of the month, two digits ("05"). */
    public static String getDay(String time) {
        long millis = string2Millis(time);
        return millis < 0 ? "" : millis2String(millis, "dd");
    }

    /** The month ("3月"). */
    public static String getMonth(String time) {
        long millis = string2Millis(time);
        return millis < 0 ? "" : millis2String(millis, "M月");
    }

    /**
     * Local midnight that starts the day holding millis, in the default time zone.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String nonNull(String time) {
        return time == null ? "" : time;
    }
}
