/*
 * Holds both dimensions as text, read only through getters. FishEyeParametersVo uses it twice.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

/**
 * A width and a height.
 */
public class SizeInfo {

    private String width;

    private String height;

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
