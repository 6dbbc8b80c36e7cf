/*
 * Holds one time a person was out of the office on a day, as a mutable bean for the attendance_out
 * table. The day, the leaving and return times, and the length of the absence in minutes sit
 * together with the person's id, names and department. No field is checked here.
 */
package com.lanlavo.obms.attendance.domain;

import java.util.Date;

/**
 * A time a person was out of the office on a day (table attendance_out); the duration is in minutes.
 */
public class AttendanceOut {

    private Long id;

    /**
     * The person id.
     */
    private String swipeId;

    /**
     * The person's name is stored twice, once per language, and nothing here keeps the two in
     * agreement.
     */
    private String swipNameCN;

    private String swipNameEN;

    private String deptCode;

    /**
     * The day the absence counts toward, kept apart from the exact leaving and return times.
     */
    private Date attendanceDate;

    private Date outTime;

    private Date backTime;

    /**
     * Minutes kept as a string, so it must be parsed before any arithmetic; "90" stands for an
     * hour and a half.
     */
    private String outDuration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSwipeId() {
        return swipeId;
    }

    public void setSwipeId(String swipeId) {
        this.swipeId = swipeId;
    }

    public String getSwipNameCN() {
        return swipNameCN;
    }

    public void setSwipNameCN(String swipNameCN) {
        this.swipNameCN = swipNameCN;
    }

    public String getSwipNameEN() {
        return swipNameEN;
    }

    public void setSwipNameEN(String swipNameEN) {
        this.swipNameEN = swipNameEN;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public Date getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(Date attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public Date getOutTime() {
        return outTime;
    }

    public void setOutTime(Date outTime) {
        this.outTime = outTime;
    }

    public Date getBackTime() {
        return backTime;
    }

    public void setBackTime(Date backTime) {
        this.backTime = backTime;
    }

    public String getOutDuration() {
        return outDuration;
    }

    public void setOutDuration(String outDuration) {
        this.outDuration = outDuration;
    }
}
