/*
 * Read-only row of a failed issue to an access-control device, as returned by
 * AuthorityPersonFailureDao.getPersonFailureAccessInfos. It has getters only, so MyBatis fills the
 * fields by reflection and no setter exists to change them after the read. It joins the names of
 * the person, device and channel onto the error codes of the failure record.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * A failed issue of a person to an access-control device: the person's names, the device and the error codes; card errors as "cardNo#code,...".
 */
public class AuthorityPersonFailureAccessInfo {

    private String personId;
    private String firstName;
    private String lastName;
    private String deviceCode;
    private String deviceName;
    private String channelId;
    private String channelName;
    /**
     * Integer, so null when no value came back; read it against AuthorityOperateType.getType(),
     * where 0 is delete, 1 add and 2 update.
     */
    private Integer operateType;
    private String userErrorCode;
    private String fingerprintErrorCode;
    private String palmVeinErrorCode;
    private String faceErrorCode;
    private String combinationPasswordErrorCode;
    private String unlockingPasswordErrorCode;
    /**
     * One string for all cards; split on ',' and then on '#' to pair each card with its code.
     */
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

    public String getFingerprintErrorCode() {
        return fingerprintErrorCode;
    }

    public String getPalmVeinErrorCode() {
        return palmVeinErrorCode;
    }

    public String getFaceErrorCode() {
        return faceErrorCode;
    }

    public String getCombinationPasswordErrorCode() {
        return combinationPasswordErrorCode;
    }

    public String getUnlockingPasswordErrorCode() {
        return unlockingPasswordErrorCode;
    }

    public String getCardErrors() {
        return cardErrors;
    }
}
