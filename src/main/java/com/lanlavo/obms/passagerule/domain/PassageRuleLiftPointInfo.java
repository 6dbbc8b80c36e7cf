package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * Lift points of a passage rule and the floors (comma list) they open.
 */
public class PassageRuleLiftPointInfo {

    /**
     * All these points open the same floors.
     */
    private List<String> pointIds;

    /**
     * A comma list, e.g. "3,5" for two floors.
     */
    private String floors;

    public List<String> getPointIds() {
        return pointIds;
    }

    public void setPointIds(List<String> pointIds) {
        this.pointIds = pointIds;
    }

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }
}
