/*
 * Describes one failed face repository authorization of a person: the device and channel as code
 * and name pairs, the face comparison group as id and name, and one error code. The class has no
 * logic beyond its setters.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

/**
 * A failed face repository authorization of a person.
 */
public class PersonFailureFaceComparisonInfoVo {

    private String deviceCode;
    private String deviceName;
    /**
     * One code covers the whole failure, unlike the access and lift records, which split codes by
     * credential.
     */
    private String errorCode;
    private String channelId;
    private String channelName;
    /**
     * Identifies the face comparison group the failure concerns, by id and display name.
     */
    private String faceComparisonGroupId;
    private String faceComparisonGroupName;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setFaceComparisonGroupId(String faceComparisonGroupId) {
        this.faceComparisonGroupId = faceComparisonGroupId;
    }

    public void setFaceComparisonGroupName(String faceComparisonGroupName) {
        this.faceComparisonGroupName = faceComparisonGroupName;
    }
}
