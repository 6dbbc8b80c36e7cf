/*
 * Configures the shared attendance export writer for card swipes, with six localized column titles
 * and one row of six values per swipe record.
 */
package com.lanlavo.obms.log;

import com.lanlavo.obms.attendance.vo.AttendanceSwipeVo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Writes the export of card swipes (template attendanceCardLog).
 */
public class AttendanceCardLogExportHandler extends AttendanceLogExportHandler<AttendanceSwipeVo> {

    public AttendanceCardLogExportHandler(String exportType, Locale locale) {
        // Keys and getters match by position, so the department title sits over getDepartmentName
        // and the time zone column follows the swipe time; both lists must keep the same count.
        super(exportType, locale,
                Arrays.asList(
                        "attendance.export.personId",
                        "attendance.export.name",
                        "attendance.export.department",
                        "attendance.export.swipeTime",
                        "attendance.export.timeZone",
                        "attendance.export.eventType"),
                vo -> Arrays.asList(
                        vo.getPersonId(),
                        vo.getName(),
                        vo.getDepartmentName(),
                        vo.getSwipeTime(),
                        vo.getTimeZone(),
                        vo.getEventType()));
    }
}
