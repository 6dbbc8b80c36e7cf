package com.lanlavo.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic, formatting and parsing.
 */
public class DateUtil {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    public static final String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static final String YEARMONTH = "yyyyMM";

    /**
     * Without "-", so that two times can be joined with "-".
     */
    public static final String DEFAULT_DATE_TIME_EN = "yyyy/MM/dd HH:mm:ss";

    public static String convertDate2String(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * The date the text starts with, read with the pattern (text after it is ignored); null when it does not start
     * with one.
     */
    public static Date convertString2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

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
