/*
 * Read-only row of a failed issue to a lift controller, from
 * AuthorityPersonFailureDao.getPersonFailureLiftInfos filtered by the lift category passed in. It
 * keeps only the user and card error codes; unlike the access row it has no biometric or password
 * fields.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * A failed issue of a person to a lift controller; card errors as "cardNo#code,...".
 */
public class AuthorityPersonFailureLiftInfo {

    private String personId;
    private String firstName;
    private String lastName;
    private String deviceCode;
    private String deviceName;
    private String channelId;
    private String channelName;
    /**
     * Same numbering as AuthorityOperateType: 0 delete, 1 add, 2 update; null when absent.
     */
    private Integer operateType;
    private String userErrorCode;
    private String cardErrors;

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

    public String getDeviceName() {
        return deviceName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public String getUserErrorCode() {
        return userErrorCode;
    }

    public String getCardErrors() {
        return cardErrors;
    }
}
