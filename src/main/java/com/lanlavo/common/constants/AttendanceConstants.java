package com.lanlavo.common.constants;

import com.lanlavo.commons.util.ResourceBundleUtil;

import java.util.Locale;

/**
 * Constants of the attendance reports.
 */
public final class AttendanceConstants {

    /**
     * Rows read per step of an export.
     */
    public static final Integer EXPORT_PAGESIZE = 1000;

    /**
     * Steps of an export that names no range. Progress is pushed as 9 per step and the end only while that stays
     * below 100, so at most 11 steps.
     */
    public static final Integer EXPORT_MAX_PAGE = 11;

    private AttendanceConstants() {
    }

    /**
     * The unit word (hour or minute) of the message key in the locale.
     */
    public static String getWorkHourMinuteI18n(Locale locale, String key) {
        // The locale picks the bundle. key is a message key, not the unit word itself.
        return ResourceBundleUtil.get(key, locale);
    }
}
