package com.lanlavo.obms.car.domain;

/**
 * A parking lot or a vehicle group of a lot, as a person import looks them up by name.
 */
public class ImportGroupInfo {

    private String id;
    private String parkingLotName;
    /**
     * Null for a top lot, as CarDao.getParentParkingLot returns it.
     */
    private String parentParkingLotName;
    private String groupName;
    /**
     * Integer rather than int, so it stays null when the query does not select it.
     */
    private Integer canDel;

    public String getId() {
        return id;
    }

    public String getParkingLotName() {
        return parkingLotName;
    }

    public void setParkingLotName(String parkingLotName) {
        this.parkingLotName = parkingLotName;
    }

    public String getParentParkingLotName() {
        return parentParkingLotName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getCanDel() {
        return canDel;
    }
}
