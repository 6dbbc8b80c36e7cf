/*
 * Names a tv wall by its id, read through a single getter.
 */
package com.lanlavo.admin.restapi.api.v1s0.xo;

/**
 * A tv wall.
 */
public class TvWallXo {

    private String tvWallId;

    public String getTvWallId() {
        return tvWallId;
    }
}
