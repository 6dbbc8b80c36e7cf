/*
 * Describes a vehicle's entry rights for one parking lot as a plain bean: the lot id, the vehicle
 * group ids allowed in, and a time window plus a long-term value, all held as text with no parsing
 * or checks.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

import java.util.List;

/**
 * The vehicle groups of one parking lot a vehicle may enter, and when.
 */
public class EntranceVehicleGroup {

    private String parkingLotId;

    /**
     * Stored and returned as the same list reference, so changes made through the getter's result
     * show up here.
     */
    private List<String> entranceGroupIds;

    /**
     * Epoch milliseconds as text.
     */
    private String entranceStartTime;

    /**
     * Held as text like the start time; nothing here compares it with the start.
     */
    private String entranceEndTime;

    private String entranceLongTerm;

    public String getParkingLotId() {
        return parkingLotId;
    }

    public void setParkingLotId(String parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public List<String> getEntranceGroupIds() {
        return entranceGroupIds;
    }

    public void setEntranceGroupIds(List<String> entranceGroupIds) {
        this.entranceGroupIds = entranceGroupIds;
    }

    public String getEntranceStartTime() {
        return entranceStartTime;
    }

    public void setEntranceStartTime(String entranceStartTime) {
        this.entranceStartTime = entranceStartTime;
    }

    public String getEntranceEndTime() {
        return entranceEndTime;
    }

    public void setEntranceEndTime(String entranceEndTime) {
        this.entranceEndTime = entranceEndTime;
    }

    public String getEntranceLongTerm() {
        return entranceLongTerm;
    }

    public void setEntranceLongTerm(String entranceLongTerm) {
        this.entranceLongTerm = entranceLongTerm;
    }
}
