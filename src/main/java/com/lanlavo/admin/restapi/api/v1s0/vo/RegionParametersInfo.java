/*
 * Holds one fish-eye region as five text values: x, y, two angles and availability. The getters
 * gethAngle and getvAngle keep their fields' lowercase first letter.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

/**
 * One region of a fish-eye picture.
 */
public class RegionParametersInfo {

    private String x;

    private String y;

    private String hAngle;

    private String vAngle;

    private String available;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String gethAngle() {
        return hAngle;
    }

    public String getvAngle() {
        return vAngle;
    }

    public String getAvailable() {
        return available;
    }
}
