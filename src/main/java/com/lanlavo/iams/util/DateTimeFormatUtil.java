package com.lanlavo.iams.util;

import org.apache.commons.lang3.time.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times: cut back to their hour or day, or written as text.
 */
public class DateTimeFormatUtil {

    public static Date getTimeByHour(Date time) {
        // Example: 14:37:52 becomes 14:00:00 of the same day, in the default time zone.
        return DateUtils.truncate(time, Calendar.HOUR_OF_DAY);
    }

    public static Date getTimeByDay(Date time) {
        return DateUtils.truncate(time, Calendar.DATE);
    }

    /**
     * The time as "yyyy-MM-dd HH:mm:ss" in the time zone of the id.
     */
    public static String defaultDateTimeFormatToString(Date time, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An unknown id gives GMT, with no error.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(time);
    }
}
