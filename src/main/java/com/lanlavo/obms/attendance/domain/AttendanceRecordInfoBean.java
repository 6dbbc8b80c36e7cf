package com.lanlavo.obms.attendance.domain;

import java.util.Locale;

import org.springframework.beans.BeanUtils;

/**
 * A day's attendance as shown: with the names of the person's departments, the locale it is shown in and the format
 * of its durations (timeFormat "1" minutes, else hours and minutes).
 */
public class AttendanceRecordInfoBean extends AttendanceRecordInfo {

    private String deptName;

    private Locale locale;

    /**
     * "1" shows durations in minutes. Any other value shows hours and minutes, so 90 becomes 1
     * hour 30 minutes.
     */
    private String timeFormat;

    public AttendanceRecordInfoBean(AttendanceRecordInfo info) {
        // Copies each property with a matching getter and setter. The copy is shallow, so Date
        // objects are shared with info. A null info throws IllegalArgumentException.
        BeanUtils.copyProperties(info, this);
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
