package com.lanlavo.iams.util;

import org.apache.commons.lang3.time.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Statistics times: a time cut back to its hour or its day.
 */
public class DateTimeFormatUtil {

    public static Date getTimeByHour(Date time) {
        return DateUtils.truncate(time, Calendar.HOUR_OF_DAY);
    }

    public static Date getTimeByDay(Date time) {
        return DateUtils.truncate(time, Calendar.DATE);
    }
}
