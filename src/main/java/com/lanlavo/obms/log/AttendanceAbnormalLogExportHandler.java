/*
 * Configures the shared attendance export writer for abnormal days, with seven localized column
 * titles and a mapping that turns each statistics record into a row of seven values.
 */
package com.lanlavo.obms.log;

import com.lanlavo.obms.attendance.vo.AttendanceStatisticsVo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Writes the export of abnormal days' attendance (template attendanceAbnormalLog).
 */
public class AttendanceAbnormalLogExportHandler extends AttendanceLogExportHandler<AttendanceStatisticsVo> {

    public AttendanceAbnormalLogExportHandler(String exportType, Locale locale) {
        // Titles and values pair up by position, so adding, removing or reordering a key needs the
        // same change in the getter list; for example, the third title, department, sits over
        // getDeptName.
        super(exportType, locale,
                Arrays.asList(
                        "attendance.export.personId",
                        "attendance.export.name",
                        "attendance.export.department",
                        "attendance.export.attendanceDate",
                        "attendance.export.signInTime",
                        "attendance.export.signOutTime",
                        "attendance.export.abnormalType"),
                vo -> Arrays.asList(
                        vo.getPersonId(),
                        vo.getName(),
                        vo.getDeptName(),
                        vo.getAttendanceDate(),
                        vo.getSignInTime(),
                        vo.getSignOutTime(),
                        vo.getAbnormalType()));
    }
}
