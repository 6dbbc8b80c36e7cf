/*
 * Row of a failed face authorization, read from
 * AuthorityPersonFailureDao.getPersonFailureFaceComparisonInfos. Only device code, device name and
 * channel name have setters, so those three can be overwritten after the read while the rest stay
 * as loaded.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * A failed authorization of a person's face in a face repository on a device channel.
 */
public class AuthorityPersonFailureFaceComparisonInfo {

    private String personId;
    private String firstName;
    private String lastName;
    private String deviceCode;
    private String deviceName;
    private String channelId;
    private String channelName;
    /**
     * A single code per row, unlike the per-credential fields of the access row.
     */
    private String errorCode;
    /**
     * Boxed, so null when the row carries no group id.
     */
    private Long faceComparisonGroupId;

    public String getPersonId() {
        return personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Long getFaceComparisonGroupId() {
        return faceComparisonGroupId;
    }
}
