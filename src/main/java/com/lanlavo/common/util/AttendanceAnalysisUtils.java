package com.lanlavo.common.util;

import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Names of the attendance month tables and the language of the attendance texts.
 */
public final class AttendanceAnalysisUtils {

    private static final String SWIPE_TABLE_PREFIX = "att_swipe_record_";

    private static final String RECORD_INFO_TABLE_PREFIX = "att_record_info_";

    private AttendanceAnalysisUtils() {
    }

    /**
     * True when the locale's language is English (names are then matched on their English form).
     */
    public static boolean isEn(Locale locale) {
        // locale must not be null; "en_US" and "en_GB" both count as English.
        return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }

    /**
     * The swipe table of the month yyyyMM.
     */
    public static String getSwipeTableName(String yearMonth) {
        // yearMonth is appended unchecked, e.g. "202403" gives att_swipe_record_202403.
        return SWIPE_TABLE_PREFIX + yearMonth;
    }

    public static String getSwipeTableName(Date date) {
        return getSwipeTableName(DateUtil.convertDate2String(date, DateUtil.YEARMONTH));
    }

    /**
     * The record-info table of the month yyyyMM.
     */
    public static String getRecordInfoTableName(String yearMonth) {
        return RECORD_INFO_TABLE_PREFIX + yearMonth;
    }

    public static String getRecordInfoTableName(Date date) {
        return getRecordInfoTableName(DateUtil.convertDate2String(date, DateUtil.YEARMONTH));
    }

    /**
     * The months (yyyyMM) from the month of start to the month of end, oldest first; none when end is before start.
     */
    public static List<String> getYearMonths(Date start, Date end) {
        List<String> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String last = DateUtil.convertDate2String(end, DateUtil.YEARMONTH);
        String month = DateUtil.convertDate2String(calendar.getTime(), DateUtil.YEARMONTH);
        // yyyyMM strings sort like the months they name, so the text comparison stops after end's
        // month; e.g. start 2024-11-20 and end 2025-01-05 give 202411, 202412, 202501.
        while (month.compareTo(last) <= 0) {
            months.add(month);
            calendar.add(Calendar.MONTH, 1);
            month = DateUtil.convertDate2String(calendar.getTime(), DateUtil.YEARMONTH);
        }
        return months;
    }

    /**
     * A duration in minutes as shown: with timeFormat "1" in minutes (e.g. "135min"), else in hours and minutes
     * (e.g. "2h15min"), with the unit words given. Empty for no duration.
     */
    public static String formatDuration(String minutes, String timeFormat, String hourStr, String minuteStr) {
        if (minutes == null) {
            return "";
        }
        int value = NumberUtils.toInt(minutes);
        if ("1".equals(timeFormat)) {
            return value + minuteStr;
        }
        // Integer division: 135 gives "2" + hourStr + "15" + minuteStr; under 60 minutes still
        // shows 0 hours.
        return value / 60 + hourStr + value % 60 + minuteStr;
    }
}
