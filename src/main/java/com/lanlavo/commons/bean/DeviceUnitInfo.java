/*
 * One unit of a device as held in DeviceInfo.getUnits, carrying its type, sequence and settings
 * plus the channels under it. It is a plain mutable bean with no checks, whose Integer fields read
 * null when unset.
 */
package com.lanlavo.commons.bean;

import java.util.List;

/**
 * A unit of a device (a group of channels of one unit type).
 */
public class DeviceUnitInfo {

    private Integer unitType;

    private Integer unitSeq;

    private Integer assistStream;

    private String decodeMode;

    private Integer parkingSpaceMode;

    /**
     * Held by reference like DeviceInfo's units: the list passed to setChannels is the one
     * getChannels returns, and it may be null.
     */
    private List<DeviceChannelInfo> channels;

    public Integer getUnitType() {
        return unitType;
    }

    public void setUnitType(Integer unitType) {
        this.unitType = unitType;
    }

    public Integer getUnitSeq() {
        return unitSeq;
    }

    public void setUnitSeq(Integer unitSeq) {
        this.unitSeq = unitSeq;
    }

    public Integer getAssistStream() {
        return assistStream;
    }

    public void setAssistStream(Integer assistStream) {
        this.assistStream = assistStream;
    }

    public String getDecodeMode() {
        return decodeMode;
    }

    public void setDecodeMode(String decodeMode) {
        this.decodeMode = decodeMode;
    }

    public Integer getParkingSpaceMode() {
        return parkingSpaceMode;
    }

    public void setParkingSpaceMode(Integer parkingSpaceMode) {
        this.parkingSpaceMode = parkingSpaceMode;
    }

    public List<DeviceChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(List<DeviceChannelInfo> channels) {
        this.channels = channels;
    }
}
