/*
 * Carries one face record search on a device: device code and session, order type, the channel
 * sequence numbers to search, whether pictures are on the device, and a time range. The bounds are
 * Long, so null leaves one unset, while orderType and pictureOnDevice default to 0 and false.
 */
package com.lanlavo.admin.commucation.server.request.dms;

import java.util.List;

/**
 * Search of the face records of a device's channels; times in epoch seconds.
 */
public class FaceDetectionSearchRequest {

    private String deviceCode;

    private String session;

    private int orderType;

    /**
     * Integers, matching FacePersonSearchInfo.channelSeq.
     */
    private List<Integer> channelSeqs;

    private boolean pictureOnDevice;

    private Long startTime;

    private Long endTime;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setChannelSeqs(List<Integer> channelSeqs) {
        this.channelSeqs = channelSeqs;
    }

    public void setPictureOnDevice(boolean pictureOnDevice) {
        this.pictureOnDevice = pictureOnDevice;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
