/*
 * Reads a box from JSON through Gson, whose SerializedName maps the capitalized keys Top, Left,
 * Bottom and Right onto these fields.
 */
package com.lanlavo.iams.commucation.server.request.dms;

import com.google.gson.annotations.SerializedName;

/**
 * A box around an object in the scene picture.
 */
public class BoundingBoxInfo {

    /**
     * Integer rather than int, so a key missing from the JSON leaves null, not 0. Nothing here
     * checks that top lies above bottom or left before right.
     */
    @SerializedName("Top")
    private Integer top;

    @SerializedName("Left")
    private Integer left;

    @SerializedName("Bottom")
    private Integer bottom;

    @SerializedName("Right")
    private Integer right;

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public Integer getLeft() {
        return left;
    }

    public void setLeft(Integer left) {
        this.left = left;
    }

    public Integer getBottom() {
        return bottom;
    }

    public void setBottom(Integer bottom) {
        this.bottom = bottom;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }

}
