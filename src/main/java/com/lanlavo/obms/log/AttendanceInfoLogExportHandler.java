/*
 * Configures the shared attendance export writer for daily attendance, the widest of these
 * layouts, with nine localized titles and nine values per statistics record.
 */
package com.lanlavo.obms.log;

import com.lanlavo.obms.attendance.vo.AttendanceStatisticsVo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Writes the export of days' attendance (template attendanceInfoLog).
 */
public class AttendanceInfoLogExportHandler extends AttendanceLogExportHandler<AttendanceStatisticsVo> {

    public AttendanceInfoLogExportHandler(String exportType, Locale locale) {
        // Keys and getters match by position, so a change to one list needs the same change at the
        // same index in the other; here work duration and out duration are the seventh and eighth
        // columns, between sign-out time and abnormal type.
        super(exportType, locale,
                Arrays.asList(
                        "attendance.export.personId",
                        "attendance.export.name",
                        "attendance.export.department",
                        "attendance.export.attendanceDate",
                        "attendance.export.signInTime",
                        "attendance.export.signOutTime",
                        "attendance.export.workDuration",
                        "attendance.export.outDuration",
                        "attendance.export.abnormalType"),
                vo -> Arrays.asList(
                        vo.getPersonId(),
                        vo.getName(),
                        vo.getDeptName(),
                        vo.getAttendanceDate(),
                        vo.getSignInTime(),
                        vo.getSignOutTime(),
                        vo.getWorkDuration(),
                        vo.getOutDuration(),
                        vo.getAbnormalType()));
    }
}
