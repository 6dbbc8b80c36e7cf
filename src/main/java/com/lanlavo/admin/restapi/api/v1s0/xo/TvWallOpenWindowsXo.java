/*
 * Names a screen by device code, screen id, screen type, tv index and tv wall id. It lists the
 * windows to open there as TvWallWindowInfo entries. All values are text or lists of text objects,
 * read through getters.
 */
package com.lanlavo.admin.restapi.api.v1s0.xo;

import java.util.List;

/**
 * Windows to open on one screen.
 */
public class TvWallOpenWindowsXo {

    private String deviceCode;

    private String screenId;

    private String screenType;

    private String tvIndex;

    private String tvWallId;

    private List<TvWallWindowInfo> wins;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getTvIndex() {
        return tvIndex;
    }

    public String getTvWallId() {
        return tvWallId;
    }

    public List<TvWallWindowInfo> getWins() {
        return wins;
    }
}
