/*
 * Parameters of one open-windows call for a tv wall screen, usable as a JsonFormatRequest body;
 * setters only, and unset int fields stay 0 rather than null.
 */
package com.lanlavo.admin.commucation.server.request.vms;

import com.lanlavo.admin.commucation.server.request.base.JsonFormatRequest;

import java.util.List;

/**
 * Windows to open on one screen of a tv wall.
 */
public class TvWallOpenWindowsRequestParam extends JsonFormatRequest {

    private String deviceCode;

    private int screenId;

    private int screenType;

    private int tvIndex;

    /**
     * An int here but an Integer in GetTvWallTaskInfoResponseParam, so copying a null tvWallId
     * from there throws NullPointerException on unboxing.
     */
    private int tvWallId;

    private List<TvWallWindowInfoRequest> wins;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setTvIndex(int tvIndex) {
        this.tvIndex = tvIndex;
    }

    public void setTvWallId(int tvWallId) {
        this.tvWallId = tvWallId;
    }

    public void setWins(List<TvWallWindowInfoRequest> wins) {
        this.wins = wins;
    }
}
