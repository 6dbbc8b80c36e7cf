/*
 * Copies seven fields of a wanted-vehicle pass into a message when it is built. The coordinates
 * stay Strings here, as in AlarmPicrecordWanted, while the other capture messages use Double;
 * nothing is parsed, so any text passes through unchanged. recordSource is not copied, so the
 * message alone cannot tell a live capture from any other.
 */
package com.lanlavo.ipms.v1s1.capturemsg.bean;

import com.lanlavo.ipms.v1s1.traffic.bean.AlarmPicrecordWanted;
import java.util.Date;

/**
 * A wanted-vehicle event for the CCS plugin.
 */
public class VehicleSurveyMsgInfo {

    private String channelId;

    private String plateNumber;

    private Date captureTime;

    private String pictureUrl;

    /**
     * A String, like its source field, with no range or format check.
     */
    private String longitude;

    private String latitude;

    private String mapId;

    public VehicleSurveyMsgInfo(AlarmPicrecordWanted wanted) {
        // The channel comes from devChnid, the only source field whose name differs from the
        // target.
        this.channelId = wanted.getDevChnid();
        this.plateNumber = wanted.getPlateNumber();
        this.captureTime = wanted.getCaptureTime();
        this.pictureUrl = wanted.getPictureUrl();
        this.longitude = wanted.getLongitude();
        this.latitude = wanted.getLatitude();
        this.mapId = wanted.getMapId();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public Date getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Date captureTime) {
        this.captureTime = captureTime;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

}
