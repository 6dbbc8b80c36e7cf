/*
 * Gives a window's left, top, width and height as text. TvWallOperateXo nests it as position, and
 * it is read only through getters.
 */
package com.lanlavo.admin.restapi.api.v1s0.xo;

/**
 * Place and size of a window.
 */
public class PositionInfo {

    private String left;

    private String top;

    private String width;

    private String height;

    public String getLeft() {
        return left;
    }

    public String getTop() {
        return top;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
