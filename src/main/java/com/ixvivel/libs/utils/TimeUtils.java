package com.ixvivel.libs.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times (milliseconds since the epoch) for display.
 */
public class TimeUtils {

    public static String getStringFromTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Full date and minute, e.g. 2017-05-03 14:08.
     */
    public static String getStringFromLongTime(long time) {
        return getStringFromTime(new Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * Relative description: 刚刚 under a minute, N分钟前 under an hour, HH:mm today, 昨天 HH:mm,
     * MM-dd HH:mm in the current year, yyyy-MM-dd before that. Future times show the full date.
     */
    public static String getDescriptionTimeFromTimestamp2(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        Date date = new Date(time);
        if (time > now) {
            return getStringFromTime(date, "yyyy-MM-dd HH:mm");
        }
        if (time >= startOfToday) {
            return getStringFromTime(date, "HH:mm");
        }
        if (time >= startOfToday - 24 * 60 * 60 * 1000L) {
            return "昨天 " + getStringFromTime(date, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return getStringFromTime(date, "MM-dd HH:mm");
        }
        return getStringFromTime(date, "yyyy-MM-dd");
    }
}
