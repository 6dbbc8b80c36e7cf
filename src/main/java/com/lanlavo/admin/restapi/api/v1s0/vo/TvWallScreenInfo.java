package com.lanlavo.admin.restapi.api.v1s0.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * What one screen of a tv wall can show: its id and the most windows it can split into.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TvWallScreenInfo {

    private String screenId;

    /**
     * An unset maximum stays null, not 0, since this is an Integer rather than an int.
     */
    private Integer maxWindows;
}
