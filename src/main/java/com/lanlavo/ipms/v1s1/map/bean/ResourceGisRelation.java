/*
 * A row bean placing a resource on a map layer by mapId, with its position in gpsX and gpsY;
 * ResourceGisRelationMapper.getByResourceIds returns these.
 */
package com.lanlavo.ipms.v1s1.map.bean;

/**
 * Where a resource (a channel) is placed on a map.
 */
public class ResourceGisRelation {

    private String resourceId;

    /**
     * Boxed, so a missing coordinate reads as null rather than 0.
     */
    private Double gpsX;

    private Double gpsY;

    private String mapId;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public Double getGpsX() {
        return gpsX;
    }

    public void setGpsX(Double gpsX) {
        this.gpsX = gpsX;
    }

    public Double getGpsY() {
        return gpsY;
    }

    public void setGpsY(Double gpsY) {
        this.gpsY = gpsY;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

}
