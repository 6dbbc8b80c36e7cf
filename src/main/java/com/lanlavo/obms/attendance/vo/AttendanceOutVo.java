package com.lanlavo.obms.attendance.vo;

import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.obms.attendance.domain.AttendanceOut;

/**
 * A time out of the office as the outing report shows it; the duration is in minutes until convert formats it.
 */
public class AttendanceOutVo {

    private String personId;

    /**
     * The constructor leaves name null until setName is called.
     */
    private String name;

    private String attendanceDate;

    private String outTime;

    private String backTime;

    private String outDuration;

    public AttendanceOutVo(AttendanceOut out) {
        personId = out.getSwipeId();
        attendanceDate = DateUtil.convertDate2String(out.getAttendanceDate(), DateUtil.DEFAULT_DATE_FORMAT);
        // A missing out or back time shows as an empty string rather than null.
        outTime = out.getOutTime() == null ? "" : DateUtil.convertDate2String(out.getOutTime(), DateUtil.DEFAULT_DATE_TIME);
        backTime = out.getBackTime() == null ? "" : DateUtil.convertDate2String(out.getBackTime(), DateUtil.DEFAULT_DATE_TIME);
        // The duration stays in raw minutes until convert formats it.
        outDuration = out.getOutDuration();
    }

    /**
     * Formats the duration of vo in the time format ("1" minutes, else hours and minutes) with the unit words.
     */
    public void convert(AttendanceOutVo vo, String hourStr, String minuteStr, String timeFormat) {
        // Writes to vo, not this. Call it once per vo, since a second call would hand
        // formatDuration its own output.
        vo.outDuration = AttendanceAnalysisUtils.formatDuration(vo.outDuration, timeFormat, hourStr, minuteStr);
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getBackTime() {
        return backTime;
    }

    public String getOutDuration() {
        return outDuration;
    }
}
