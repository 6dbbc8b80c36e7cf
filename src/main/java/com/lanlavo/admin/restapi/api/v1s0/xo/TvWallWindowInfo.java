/*
 * Gives one window's id, its place and size (left, top, width, height) and its order, all as text.
 * TvWallOpenWindowsXo holds a list of these.
 */
package com.lanlavo.admin.restapi.api.v1s0.xo;

/**
 * One window to open.
 */
public class TvWallWindowInfo {

    private String winId;

    private String height;

    private String left;

    private String top;

    private String width;

    private String order;

    public String getWinId() {
        return winId;
    }

    public String getHeight() {
        return height;
    }

    public String getLeft() {
        return left;
    }

    public String getTop() {
        return top;
    }

    public String getWidth() {
        return width;
    }

    public String getOrder() {
        return order;
    }
}
