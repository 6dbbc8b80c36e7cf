/*
 * Carries the code and name of one area as a mutable bean, with plain getters and setters and no
 * checks.
 */
package com.lanlavo.obms.acp.domain;

/**
 * An area holding control points.
 */
public class Area {

    private String areaCode;

    private String areaName;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
