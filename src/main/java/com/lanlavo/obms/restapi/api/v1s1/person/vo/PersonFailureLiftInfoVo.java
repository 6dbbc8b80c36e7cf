/*
 * Describes a failed lift-control authorization of a person on one device channel. It has the same
 * device, channel, action, user error code and card error list as PersonFailureAccessInfoVo,
 * without the biometric and password codes.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * A failed lift-control authorization of a person on one device channel.
 */
public class PersonFailureLiftInfoVo {

    private String deviceCode;
    private String deviceName;
    private String channelId;
    private String channelName;
    private String action;
    private String userErrorCode;
    /**
     * Reuses the access-control card error type, one entry per card number with its code.
     */
    private List<PersonFailureAccessInfoCardErrorVo> cardErrors;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUserErrorCode(String userErrorCode) {
        this.userErrorCode = userErrorCode;
    }

    public void setCardErrors(List<PersonFailureAccessInfoCardErrorVo> cardErrors) {
        this.cardErrors = cardErrors;
    }
}
