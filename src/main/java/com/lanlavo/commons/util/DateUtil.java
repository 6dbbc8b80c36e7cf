package com.lanlavo.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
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
        // Each call makes a new SimpleDateFormat, since one instance must not be shared between
        // threads.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * The date the text starts with, read with the pattern (text after it is ignored); null when it does not start
     * with one.
     */
    public static Date convertString2Date(String text, String pattern) {
        try {
            // Lenient: out-of-range fields roll over, e.g. month 13 becomes January of the next
            // year.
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
        // A negative amount goes back; fields are counted in the default time zone.
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    /**
     * The text read with the pattern, or null when it does not fit the pattern.
     */
    public static Date getDatetime(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict: "2024-02-30" gives null instead of rolling over into March.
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
        // compareTo only promises the sign, so it is reduced to -1, 0 or 1.
        return Integer.signum(first.compareTo(second));
    }

    /**
     * The day of the date as yyyy-MM-dd.
     */
    public static String getDate(Date date) {
        return convertDate2String(date, DEFAULT_DATE_FORMAT);
    }

    /**
     * The instant as "yyyy-MM-dd HH:mm:ss" on a device clock: the UTC offset (e.g. "+08:00", none = UTC) plus one
     * hour inside daylight saving time. Daylight saving applies when dstType is set and not 0; its begin and end are
     * "month/week/day" (week 1..5 or -1 for the last, day 0 Sunday .. 6) at "HH:mm" of the same year. A begin or
     * end that is no valid date gives no daylight saving time.
     */
    public static String convertTimestamp2String(long epochSeconds, String offset, Integer dstType, String dstBeginDate,
                                                 String dstBeginTime, String dstEndDate, String dstEndTime) {
        ZoneOffset zoneOffset = offset == null || offset.isBlank() ? ZoneOffset.UTC
                : ZoneOffset.of(offset.trim().replaceFirst("^(GMT|UTC)", ""));
        // Example: 0 with "+08:00" is 1970-01-01 08:00:00 standard time.
        LocalDateTime time = LocalDateTime.ofEpochSecond(epochSeconds, 0, zoneOffset);
        if (dstType != null && dstType != 0 && dstBeginDate != null && !dstBeginDate.isBlank()
                && dstEndDate != null && !dstEndDate.isBlank()) {
            LocalDateTime begin;
            LocalDateTime end;
            try {
                begin = getDstTransition(time.getYear(), dstBeginDate, dstBeginTime);
                end = getDstTransition(time.getYear(), dstEndDate, dstEndTime);
            } catch (DateTimeException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // A rule that is no valid date (e.g. month 13) gives no daylight saving time.
                return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            }
            // A begin after the end means the period spans the new year (e.g. October to April).
            // Then the time is inside it when it is after the begin or before the end.
            boolean inDst = begin.isBefore(end) ? !time.isBefore(begin) && time.isBefore(end)
                    : !time.isBefore(begin) || time.isBefore(end);
            if (inDst) {
                time = time.plusHours(1);
            }
        }
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static LocalDateTime getDstTransition(int year, String monthWeekDay, String hourMinute) {
        String[] parts = monthWeekDay.split("/");
        int week = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        // DayOfWeek counts Sunday as 7, so day 0 is mapped; 1..6 are Monday..Saturday.
        DayOfWeek dayOfWeek = day == 0 ? DayOfWeek.SUNDAY : DayOfWeek.of(day);
        LocalDate first = LocalDate.of(year, Integer.parseInt(parts[0]), 1);
        // Example: "3/2/0" in 2024 is the second Sunday of March, the 10th; week -1 gives the last
        // one.
        LocalDate date = first.with(TemporalAdjusters.dayOfWeekInMonth(week, dayOfWeek));
        if (date.getMonthValue() != first.getMonthValue()) {
            // A fifth weekday the month lacks is its last one.
            date = first.with(TemporalAdjusters.lastInMonth(dayOfWeek));
        }
        // A missing time means midnight. A time not in "HH:mm" form throws DateTimeParseException,
        // which is a DateTimeException.
        LocalTime localTime = hourMinute == null || hourMinute.isBlank() ? LocalTime.MIDNIGHT : LocalTime.parse(hourMinute);
        return LocalDateTime.of(date, localTime);
    }
}
