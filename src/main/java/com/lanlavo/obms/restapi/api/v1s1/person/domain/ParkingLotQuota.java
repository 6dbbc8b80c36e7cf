package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * Parking spaces a person holds in a parking lot, with the lot's name and its parent lot's name.
 */
public class ParkingLotQuota {

    private String relId;
    private String parkingLotName;
    private String parentParkingLotName;
    private Integer spaceNum;

    public String getRelId() {
        return relId;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public String getParentParkingLotName() {
        return parentParkingLotName;
    }

    /**
     * Integer, so it is null when the space count was not filled.
     */
    public Integer getSpaceNum() {
        return spaceNum;
    }
}
