package com.lanlavo.obms.attendance.vo;

/**
 * A day's attendance as the daily attendance report shows it.
 */
public class AttendanceRecordInfoVo extends AttendanceStatisticsVo {
}
