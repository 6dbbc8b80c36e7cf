/*
 * Answers with a tv wall's id and a list of TvWallScreenInfo, one per screen. Field visibility ANY
 * lets Jackson write the private fields without getters.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.List;

/**
 * What the screens of a tv wall can show.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TvWallCapacityVo {

    private String tvWallId;

    private List<TvWallScreenInfo> screens;

    public void setTvWallId(String tvWallId) {
        this.tvWallId = tvWallId;
    }

    public void setScreens(List<TvWallScreenInfo> screens) {
        this.screens = screens;
    }
}
