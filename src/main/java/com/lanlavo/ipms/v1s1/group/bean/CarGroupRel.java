/*
 * A row bean for a vehicle's place in a group, in the form CarGroupRelMapper.batchInsert takes.
 * Each end of the entry window is held twice, as a Date and as a Long. The bean keeps no link
 * between the two, so whoever fills it must set both to agree.
 */
package com.lanlavo.ipms.v1s1.group.bean;

import java.util.Date;

/**
 * A vehicle in a vehicle group, with the time it may enter the parking lot.
 */
public class CarGroupRel {

    private Long carId;

    /**
     * Holds a parking lot id beside the group id, so one row names both the lot and the group.
     */
    private Long parkingLotId;

    private Long carGroupId;

    /**
     * Boxed Integer, so null is possible as well as any set code.
     */
    private Integer entranceLongTerm;

    private Long beginDateUtc;

    private Date beginDate;

    private Long endDateUtc;

    private Date endDate;

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public Long getParkingLotId() {
        return parkingLotId;
    }

    public void setParkingLotId(Long parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public Long getCarGroupId() {
        return carGroupId;
    }

    public void setCarGroupId(Long carGroupId) {
        this.carGroupId = carGroupId;
    }

    public Integer getEntranceLongTerm() {
        return entranceLongTerm;
    }

    public void setEntranceLongTerm(Integer entranceLongTerm) {
        this.entranceLongTerm = entranceLongTerm;
    }

    public Long getBeginDateUtc() {
        return beginDateUtc;
    }

    public void setBeginDateUtc(Long beginDateUtc) {
        this.beginDateUtc = beginDateUtc;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Long getEndDateUtc() {
        return endDateUtc;
    }

    public void setEndDateUtc(Long endDateUtc) {
        this.endDateUtc = endDateUtc;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
