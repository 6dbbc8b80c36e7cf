package com.lanlavo.obms.attendance.domain;

import java.util.Date;

/**
 * A card swipe of a person for attendance, kept in the table of its month (att_swipe_record_yyyyMM). Event
 * types: 1 sign in, 2 sign out, 3 going out, 4 coming back.
 */
public class AttendanceSwipeRecord {

    private Long id;

    /**
     * The person id.
     */
    private String swipeId;

    private String swipNameCN;

    private String swipNameEN;

    /**
     * The code of the person's department.
     */
    private String deptCode;

    /**
     * The month of this time decides which att_swipe_record_yyyyMM table holds the swipe.
     */
    private Date swipeDate;

    /**
     * Codes 1 to 4 as listed above. In the page query, the string "0" stands for all types.
     */
    private Integer eventType;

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

    public Date getSwipeDate() {
        return swipeDate;
    }

    public void setSwipeDate(Date swipeDate) {
        this.swipeDate = swipeDate;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }
}
