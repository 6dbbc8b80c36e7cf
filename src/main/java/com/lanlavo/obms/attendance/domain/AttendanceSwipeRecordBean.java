package com.lanlavo.obms.attendance.domain;

import java.util.Locale;

import org.springframework.beans.BeanUtils;

/**
 * A card swipe as shown: with the names of the person's departments, the locale it is shown in and whether the
 * server's time zone is shown with its time.
 */
public class AttendanceSwipeRecordBean extends AttendanceSwipeRecord {

    private String departmentName;

    private Locale locale;

    /**
     * False unless it is set.
     */
    private boolean showTimezone;

    public AttendanceSwipeRecordBean(AttendanceSwipeRecord record) {
        // Shallow copy: the swipe Date is shared with record. A null record throws
        // IllegalArgumentException.
        BeanUtils.copyProperties(record, this);
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean isShowTimezone() {
        return showTimezone;
    }

    public void setShowTimezone(boolean showTimezone) {
        this.showTimezone = showTimezone;
    }
}
