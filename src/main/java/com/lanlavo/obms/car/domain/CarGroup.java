package com.lanlavo.obms.car.domain;

/**
 * A group a vehicle is in: an entrance group of a parking lot (with the vehicle's validity there) or a survey group (type 3).
 */
public class CarGroup {

    /**
     * Type 3 marks a survey group. Other types are entrance groups, and only those carry
     * parkingLotName, entranceLongTerm and the validity dates.
     */
    private Integer type;
    private String name;
    private String parkingLotName;
    private Integer entranceLongTerm;
    private Long beginDateUtc;
    private Long endDateUtc;

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public Integer getEntranceLongTerm() {
        return entranceLongTerm;
    }

    public Long getBeginDateUtc() {
        return beginDateUtc;
    }

    public Long getEndDateUtc() {
        return endDateUtc;
    }
}
