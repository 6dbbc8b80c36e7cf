package com.lanlavo.obms.attendance.vo;

/**
 * A day's attendance as the overtime report shows it.
 */
public class AttendanceWorkOverTimeVo extends AttendanceStatisticsVo {
}
