/*
 * Holds a floor's id and name as strings, without the device it belongs to; both stay null until
 * set.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A floor id and name.
 */
public class FloorIdNameInfo {

    private String floorId;

    private String floorName;

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
