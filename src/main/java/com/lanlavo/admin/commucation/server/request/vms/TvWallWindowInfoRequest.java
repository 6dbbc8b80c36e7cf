/*
 * One window for TvWallOpenWindowsRequestParam.wins, with float geometry and int id and order;
 * every field defaults to 0, so a window whose width and height are never set has no area.
 */
package com.lanlavo.admin.commucation.server.request.vms;

/**
 * One window to open: its place, size and stacking order.
 */
public class TvWallWindowInfoRequest {

    private float height;

    private float left;

    private float top;

    private float width;

    private int windowId;

    private int order;

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
