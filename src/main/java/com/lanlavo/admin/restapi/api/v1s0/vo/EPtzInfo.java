/*
 * Holds a fish-eye window's electronic PTZ settings as three text values, read only through
 * getters and nested in FishEyeParametersVo.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

/**
 * Electronic PTZ settings of a fish-eye window.
 */
public class EPtzInfo {

    private String optWayType;

    private String optWinNum;

    private String optWayData;

    public String getOptWayType() {
        return optWayType;
    }

    public String getOptWinNum() {
        return optWinNum;
    }

    public String getOptWayData() {
        return optWayData;
    }
}
