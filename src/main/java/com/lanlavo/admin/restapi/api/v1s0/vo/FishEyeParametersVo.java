/*
 * Groups the fish-eye correction values that FishEyeParamXo carries for one window. Scalar
 * settings such as origin, radius, lens direction, mount and calibrate modes and the contrast
 * values are all held as text. Sizes, mode start parameters and electronic PTZ settings are nested
 * objects. It has getters only, no setters.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

/**
 * Fish-eye correction parameters.
 */
public class FishEyeParametersVo {

    /**
     * Shares SizeInfo with captureSize, so both sizes are a width and a height as text.
     */
    private SizeInfo mainStreamSize;

    private String originX;

    private String originY;

    private String radius;

    private String lensDirection;

    private String mainMountMode;

    private String mainCalibrateMode;

    private String enableAutoContrast;

    private String alphaHistogram;

    private String alphaGray;

    private SizeInfo captureSize;

    private ModeInitParametersInfo modeInitParameters;

    private EPtzInfo ePtz;

    public SizeInfo getMainStreamSize() {
        return mainStreamSize;
    }

    public String getOriginX() {
        return originX;
    }

    public String getOriginY() {
        return originY;
    }

    public String getRadius() {
        return radius;
    }

    public String getLensDirection() {
        return lensDirection;
    }

    public String getMainMountMode() {
        return mainMountMode;
    }

    public String getMainCalibrateMode() {
        return mainCalibrateMode;
    }

    public String getEnableAutoContrast() {
        return enableAutoContrast;
    }

    public String getAlphaHistogram() {
        return alphaHistogram;
    }

    public String getAlphaGray() {
        return alphaGray;
    }

    public SizeInfo getCaptureSize() {
        return captureSize;
    }

    public ModeInitParametersInfo getModeInitParameters() {
        return modeInitParameters;
    }

    /**
     * The getter keeps the field's lowercase first letter, so the JavaBeans property name stays
     * ePtz.
     */
    public EPtzInfo getePtz() {
        return ePtz;
    }
}
