package com.lanlavo.obms.attendance.xo;

/**
 * What a daily attendance, overtime or outing export asks for: as AttendanceExportBaseXo, with the time format of
 * the durations ("1" minutes) and the overtime type ("0" all).
 */
public class AttendanceExportXo extends AttendanceExportBaseXo {

    /**
     * Not validated; "1" gives the durations in minutes.
     */
    private String timeFormat;

    /**
     * Not validated; "0" asks for every overtime type.
     */
    private String workOverType;

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getWorkOverType() {
        return workOverType;
    }

    public void setWorkOverType(String workOverType) {
        this.workOverType = workOverType;
    }
}
