package com.lanlavo.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic and parsing.
 */
public class DateUtil {

    /**
     * Without "-", so that two times can be joined with "-".
     */
    public static final String DEFAULT_DATE_TIME_EN = "yyyy/MM/dd HH:mm:ss";

    /**
     * The time {@code amount} units of the Calendar field {@code calendarField} after {@code millis}.
     */
    public static Date createByInterval(long millis, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    /**
     * The text read with the pattern, or null when it does not fit the pattern.
     */
    public static Date getDatetime(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * -1, 0 or 1 as the first time is before, equal to or after the second.
     */
    public static int compareTime(Date first, Date second) {
        return Integer.signum(first.compareTo(second));
    }
}
