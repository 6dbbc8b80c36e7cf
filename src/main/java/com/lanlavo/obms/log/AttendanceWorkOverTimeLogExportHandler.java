/*
 * Configures the shared attendance export writer for overtime, with six localized titles and one
 * row of six values per statistics record.
 */
package com.lanlavo.obms.log;

import com.lanlavo.obms.attendance.vo.AttendanceStatisticsVo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Writes the export of overtime (template attendanceWorkOverTimeLog).
 */
public class AttendanceWorkOverTimeLogExportHandler extends AttendanceLogExportHandler<AttendanceStatisticsVo> {

    public AttendanceWorkOverTimeLogExportHandler(String exportType, Locale locale) {
        // Titles and getters pair up by position: overtime type and overtime duration fill the
        // last two columns, after the attendance date, and the record type is the same one the
        // abnormal and daily layouts use.
        super(exportType, locale,
                Arrays.asList(
                        "attendance.export.personId",
                        "attendance.export.name",
                        "attendance.export.department",
                        "attendance.export.attendanceDate",
                        "attendance.export.workOverType",
                        "attendance.export.workOverDuration"),
                vo -> Arrays.asList(
                        vo.getPersonId(),
                        vo.getName(),
                        vo.getDeptName(),
                        vo.getAttendanceDate(),
                        vo.getWorkOverType(),
                        vo.getWorkOverDuration()));
    }
}
