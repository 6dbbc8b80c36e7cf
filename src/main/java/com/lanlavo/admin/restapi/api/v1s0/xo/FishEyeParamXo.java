/*
 * Names one tv wall window by wall id, device code, screen id, tv index, sub index and tv type,
 * all as text. It also carries the FishEyeParametersVo with the correction values to apply there.
 * Every member is read through a getter, and there are no setters.
 */
package com.lanlavo.admin.restapi.api.v1s0.xo;

import com.lanlavo.admin.restapi.api.v1s0.vo.FishEyeParametersVo;

/**
 * Fish-eye correction of one window.
 */
public class FishEyeParamXo {

    private String tvWallId;

    private String deviceCode;

    private String screenId;

    private String tvIndex;

    private String subTvIndex;

    private String tvType;

    private FishEyeParametersVo fishEyeParameters;

    public String getTvWallId() {
        return tvWallId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getTvIndex() {
        return tvIndex;
    }

    public String getSubTvIndex() {
        return subTvIndex;
    }

    public String getTvType() {
        return tvType;
    }

    public FishEyeParametersVo getFishEyeParameters() {
        return fishEyeParameters;
    }
}
