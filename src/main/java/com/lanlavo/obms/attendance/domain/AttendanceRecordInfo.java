/*
 * Holds one person's attendance on one day, as a mutable bean for the month table of that day. It
 * carries the sign-in and sign-out times, the work, out and overtime durations, and the abnormal
 * and overtime type codes. The update time is kept in UTC. AttendanceRecordInfoDao's update writes
 * the times, durations, types and update time by UUID, while updateAbnormalType writes only the
 * abnormal type and update time.
 */
package com.lanlavo.obms.attendance.domain;

import java.util.Date;

/**
 * The attendance of a person on one day, kept in the table of its month (att_record_info_yyyyMM). Durations are in
 * minutes. Abnormal types: 0 none, 1 late, 2 left early, 3 absent, 4 late and left early, 5 missed a swipe, 6 late
 * and missed a swipe, 7 missed a swipe and left early. Overtime types: 0 none, 1 working day, 2 holiday, 3 rest day.
 */
public class AttendanceRecordInfo {

    /**
     * The key both DAO updates match rows by, so it must be set before either is called.
     */
    private String UUID;

    /**
     * The person id.
     */
    private String swipeId;

    private String swipNameCN;

    private String swipNameEN;

    private String deptCode;

    /**
     * The day whose month names the table the row lives in, so rows of different months never
     * share a table.
     */
    private Date attendanceDate;

    /**
     * Sign-in and sign-out are separate Dates and either may be null; nothing here checks their
     * order.
     */
    private Date signInTime;

    private Date signOutTime;

    /**
     * Durations are minutes held as strings and must be parsed before arithmetic; "480" stands for
     * eight hours.
     */
    private String workDuration;

    private String outDuration;

    private String workOverDuration;

    /**
     * Combined codes join the simple ones: 4 is 1 and 2 together, 6 is 1 and 5, 7 is 5 and 2.
     */
    private Integer abnormalType;

    /**
     * Tells which kind of day the overtime fell on, with 0 for none.
     */
    private Integer workOverType;

    /**
     * A primitive long, so it reads 0 until set; both DAO updates write it, so it should be set
     * before each call.
     */
    private long updateTimeUtc;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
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

    public Date getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(Date signInTime) {
        this.signInTime = signInTime;
    }

    public Date getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(Date signOutTime) {
        this.signOutTime = signOutTime;
    }

    public String getWorkDuration() {
        return workDuration;
    }

    public void setWorkDuration(String workDuration) {
        this.workDuration = workDuration;
    }

    public String getOutDuration() {
        return outDuration;
    }

    public void setOutDuration(String outDuration) {
        this.outDuration = outDuration;
    }

    public String getWorkOverDuration() {
        return workOverDuration;
    }

    public void setWorkOverDuration(String workOverDuration) {
        this.workOverDuration = workOverDuration;
    }

    public Integer getAbnormalType() {
        return abnormalType;
    }

    public void setAbnormalType(Integer abnormalType) {
        this.abnormalType = abnormalType;
    }

    public Integer getWorkOverType() {
        return workOverType;
    }

    public void setWorkOverType(Integer workOverType) {
        this.workOverType = workOverType;
    }

    public long getUpdateTimeUtc() {
        return updateTimeUtc;
    }

    public void setUpdateTimeUtc(long updateTimeUtc) {
        this.updateTimeUtc = updateTimeUtc;
    }
}
