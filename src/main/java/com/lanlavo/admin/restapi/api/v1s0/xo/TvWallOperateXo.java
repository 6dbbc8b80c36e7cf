/*
 * Carries one tv wall operation: its type and the device and tv wall it targets. It also gives the
 * screen, window and sub-window indexes, plus values such as split number, order, alarm level,
 * wall version and free data. Every value except position is text; position is a nested
 * PositionInfo with the window's place and size. The class has getters only and no conversion of
 * its own, so numeric-looking values such as splitNumber stay strings.
 */
package com.lanlavo.admin.restapi.api.v1s0.xo;

/**
 * A tv wall operation.
 */
public class TvWallOperateXo {

    private String deviceCode;

    private String operateType;

    private String tvIndex;

    private String screenId;

    private String subTvIndex;

    private String splitNumber;

    private String tvWallId;

    private PositionInfo position;

    private String tvType;

    private String tvWallVersion;

    private String alarmLevel;

    private String order;

    private String subWindowNo;

    private String data;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getTvIndex() {
        return tvIndex;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getSubTvIndex() {
        return subTvIndex;
    }

    public String getSplitNumber() {
        return splitNumber;
    }

    public String getTvWallId() {
        return tvWallId;
    }

    public PositionInfo getPosition() {
        return position;
    }

    public String getTvType() {
        return tvType;
    }

    public String getTvWallVersion() {
        return tvWallVersion;
    }

    public String getAlarmLevel() {
        return alarmLevel;
    }

    public String getOrder() {
        return order;
    }

    public String getSubWindowNo() {
        return subWindowNo;
    }

    public String getData() {
        return data;
    }
}
