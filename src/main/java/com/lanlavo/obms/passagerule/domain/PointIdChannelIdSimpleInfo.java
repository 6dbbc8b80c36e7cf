package com.lanlavo.obms.passagerule.domain;

/**
 * A point bound directly to a passage rule: the point id, the channel of the point ("deviceCode$...") and,
 * for a lift point, the floors given to it (comma list).
 */
public class PointIdChannelIdSimpleInfo {

    private String pointId;

    /**
     * Starts with the device code and a "$", so the device can be read from the channel id.
     */
    private String channelId;

    /**
     * Meaningful only for lift points.
     */
    private String floors;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }
}
