/*
 * Describes one lift device: its code and name, the organization it belongs to, and its points and
 * floors. It is a plain holder; the two lists are stored and returned by reference, and every
 * field is null until set.
 */
package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * A lift device with its organization, its points and its floors.
 */
public class LiftPointDetail {

    private String deviceCode;

    private String deviceName;

    private String orgCode;

    private String orgName;

    private List<PointIdNameInfo> points;

    /**
     * Floors are FloorIdNameInfo entries, which hold only an id and a name, so their device is the
     * deviceCode above.
     */
    private List<FloorIdNameInfo> floors;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public List<PointIdNameInfo> getPoints() {
        return points;
    }

    public void setPoints(List<PointIdNameInfo> points) {
        this.points = points;
    }

    public List<FloorIdNameInfo> getFloors() {
        return floors;
    }

    public void setFloors(List<FloorIdNameInfo> floors) {
        this.floors = floors;
    }
}
