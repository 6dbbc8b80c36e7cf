/*
 * Holds a non-vehicle record imported into a case. It copies the capture data from a
 * NonVehicleRecordBean and turns its picture urls into case file entries.
 * transSourceObjectToTarget fills the channel, time, device, type, colour, picture and video url
 * fields, and builds one NonVehicleFace per face url. Ids, caseId, the type and colour names and
 * the two video lists are left for callers to set. assembleRecordImageFile reads caseId and id, so
 * set those before building files.
 */
package com.lanlavo.iams.biz.caselibrary.bean.record;

import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecordBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A non-vehicle record of a case, copied from a stored non-vehicle record.
 */
public class NonVehicleRecord extends BaseRecord {

    private String deviceCode;

    private Integer vehicleType;

    private Integer vehicleColor;

    /**
     * transSourceObjectToTarget does not fill either name; it copies only the numeric type and
     * colour.
     */
    private String vehicleTypeName;

    private String vehicleColorName;

    private String pictureUrl;

    private String vehicleImageUrl;

    private String videoUrl;

    /**
     * videoUrls and videoInfos are also left untouched by the copy; only the single videoUrl comes
     * from the source.
     */
    private List<String> videoUrls;

    private List<FileInfo> videoInfos;

    private List<NonVehicleFace> nonVehicleFaces;

    /**
     * This replaces the fields rather than merging into them: nonVehicleFaces becomes a fresh list
     * even when the source has no faces, so any earlier faces are dropped. A null source throws
     * NullPointerException at the first getter.
     */
    public void transSourceObjectToTarget(NonVehicleRecordBean source) {
        setChannelId(source.getChannelId());
        setCaptureTime(source.getCaptureTime());
        this.deviceCode = source.getDeviceCode();
        // The source's carType, carColor and carImageUrl map to vehicleType, vehicleColor and
        // vehicleImageUrl.
        this.vehicleType = source.getCarType();
        this.vehicleColor = source.getCarColor();
        this.pictureUrl = source.getPictureUrl();
        this.vehicleImageUrl = source.getCarImageUrl();
        this.videoUrl = source.getVideoUrl();
        this.nonVehicleFaces = new ArrayList<>();
        // A null face list on the source leaves an empty list rather than null, so callers can
        // iterate nonVehicleFaces without a null check. Each face gets only its url; its id,
        // caseId and noVehicleId stay null.
        if (source.getFaceUrls() != null) {
            for (String faceUrl : source.getFaceUrls()) {
                NonVehicleFace face = new NonVehicleFace();
                face.setFaceUrl(faceUrl);
                nonVehicleFaces.add(face);
            }
        }
    }

    /**
     * The record's two pictures (file kind 0).
     */
    public static Collection<CaseRecordFile> assembleRecordImageFile(NonVehicleRecord record, Long userId) {
        // Returns up to two entries, both of kind 0: the picture first, then the vehicle image. A
        // blank url is skipped, so a record with neither url gives an empty list. addAll works
        // because imageFile returns a new ArrayList.
        List<CaseRecordFile> files = imageFile(record.getCaseId(), record.getId(), 0, record.getPictureUrl(), userId);
        files.addAll(imageFile(record.getCaseId(), record.getId(), 0, record.getVehicleImageUrl(), userId));
        return files;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Integer vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Integer getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(Integer vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getVehicleColorName() {
        return vehicleColorName;
    }

    public void setVehicleColorName(String vehicleColorName) {
        this.vehicleColorName = vehicleColorName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getVehicleImageUrl() {
        return vehicleImageUrl;
    }

    public void setVehicleImageUrl(String vehicleImageUrl) {
        this.vehicleImageUrl = vehicleImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public List<FileInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(List<FileInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

    public List<NonVehicleFace> getNonVehicleFaces() {
        return nonVehicleFaces;
    }

    public void setNonVehicleFaces(List<NonVehicleFace> nonVehicleFaces) {
        this.nonVehicleFaces = nonVehicleFaces;
    }

}
