package com.bellelin.imm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and parsing (times are epoch milliseconds).
 */
public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /** null counts as 0. */
    public static String formatMillis(Long millis, String pattern) {
        return formatDate(millis == null ? 0 : millis, pattern);
    }

    /** A message time: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String formatTime(Long millis) {
        long time = millis == null ? 0 : millis;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return formatDate(time, "yyyy-MM-dd HH:mm");
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return formatDate(time, "MM-dd HH:mm");
        }
        return formatDate(time, "HH:mm");
    }

    /** The local time the text names, 0 when it does not match the pattern. */
    public static long parseMillis(String text, String pattern) {
        return parse(text, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /** As parseMillis, reading the text as UTC. */
    public static long parseUtcMillis(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return parse(text, format);
    }

    private static long parse(String text, SimpleDateFormat format) {
        try {
            return format.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
