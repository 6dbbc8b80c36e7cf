/*
 * Holds the two vehicle fields of a capture that PluginTrafficEventMsgInfo does not copy; the only
 * constructor reads them from a VehicleCapture, which must not be null.
 */
package com.lanlavo.ipms.v1s1.capturemsg.bean;

import com.lanlavo.ipms.v1s1.vehiclecapture.bean.VehicleCapture;

/**
 * The vehicle of a vehicle pass event.
 */
public class VehiclePassMsgInfo {

    private String plateNumber;

    private String pictureUrl;

    public VehiclePassMsgInfo(VehicleCapture capture) {
        this.plateNumber = capture.getPlateNumber();
        this.pictureUrl = capture.getPictureUrl();
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

}
