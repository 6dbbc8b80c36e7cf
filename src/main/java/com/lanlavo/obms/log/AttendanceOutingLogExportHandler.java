/*
 * Configures the shared attendance export writer for outings, with six localized titles and one
 * row of six values per outing record.
 */
package com.lanlavo.obms.log;

import com.lanlavo.obms.attendance.vo.AttendanceOutVo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Writes the export of times out of the office (template attendanceOutingLog).
 */
public class AttendanceOutingLogExportHandler extends AttendanceLogExportHandler<AttendanceOutVo> {

    public AttendanceOutingLogExportHandler(String exportType, Locale locale) {
        // There is no department column here, so the attendance date is third; titles and getters
        // must stay paired by position and equal in count.
        super(exportType, locale,
                Arrays.asList(
                        "attendance.export.personId",
                        "attendance.export.name",
                        "attendance.export.attendanceDate",
                        "attendance.export.outTime",
                        "attendance.export.backTime",
                        "attendance.export.outDuration"),
                vo -> Arrays.asList(
                        vo.getPersonId(),
                        vo.getName(),
                        vo.getAttendanceDate(),
                        vo.getOutTime(),
                        vo.getBackTime(),
                        vo.getOutDuration()));
    }
}
