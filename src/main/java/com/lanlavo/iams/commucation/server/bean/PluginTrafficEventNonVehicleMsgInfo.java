/*
 * Holds the vehicle part of a non-vehicle pass event, taken from a NonVehicleRecord. The
 * constructor copies the type, color, rider count and both picture addresses, and leaves out the
 * record's id, channel, device, time and position.
 */
package com.lanlavo.iams.commucation.server.bean;

import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecord;

/**
 * The non-vehicle of a non-vehicle pass event.
 */
public class PluginTrafficEventNonVehicleMsgInfo {

    /**
     * The numeric codes as they appear in the record, without translation to text.
     */
    private Integer carType;

    private Integer carColor;

    /**
     * Only NonVehicleRecord supplies a rider count; the stored beans have none to give.
     */
    private Integer riderNum;

    private String pictureUrl;

    private String carImageUrl;

    /**
     * The record must not be null. Values are copied as they are, so null codes stay null and
     * picture addresses are not rewritten.
     */
    public PluginTrafficEventNonVehicleMsgInfo(NonVehicleRecord record) {
        this.carType = record.getCarType();
        this.carColor = record.getCarColor();
        this.riderNum = record.getRiderNum();
        this.pictureUrl = record.getPictureUrl();
        this.carImageUrl = record.getCarImageUrl();
    }

    public Integer getCarType() {
        return carType;
    }

    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public Integer getCarColor() {
        return carColor;
    }

    public void setCarColor(Integer carColor) {
        this.carColor = carColor;
    }

    public Integer getRiderNum() {
        return riderNum;
    }

    public void setRiderNum(Integer riderNum) {
        this.riderNum = riderNum;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getCarImageUrl() {
        return carImageUrl;
    }

    public void setCarImageUrl(String carImageUrl) {
        this.carImageUrl = carImageUrl;
    }

}
