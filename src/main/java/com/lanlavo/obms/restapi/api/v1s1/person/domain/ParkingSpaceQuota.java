package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * Number of parking spaces a person holds in one parking lot.
 */
public class ParkingSpaceQuota {

    private String parkingLotId;
    /**
     * The count is held as text, not a number, so it is parsed before any arithmetic.
     */
    private String parkingSpaceQuota;

    public void setParkingLotId(String parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public void setParkingSpaceQuota(String parkingSpaceQuota) {
        this.parkingSpaceQuota = parkingSpaceQuota;
    }
}
