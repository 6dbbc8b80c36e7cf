/*
 * Holds the result of one failed access-control authorization of a person on one device channel.
 * It records the device and channel, the action, and one error code for each credential kind:
 * user, fingerprint, palm vein, face and two password kinds. Card errors come as a list of
 * PersonFailureAccessInfoCardErrorVo, one entry per card number. The class has no logic beyond
 * assigning values through its setters.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * A failed access-control authorization of a person on one device channel.
 */
public class PersonFailureAccessInfoVo {

    /**
     * Device and channel each come as a code and name pair.
     */
    private String deviceCode;
    private String deviceName;
    private String channelId;
    private String channelName;
    private String action;
    /**
     * Each credential kind has its own code, set independently, so any subset may be filled while
     * the rest stay null.
     */
    private String userErrorCode;
    private String fingerprintErrorCode;
    private String palmVeinErrorCode;
    private String faceErrorCode;
    private String combinationPasswordErrorCode;
    private String unlockingPasswordErrorCode;
    /**
     * Card failures are listed per card, each entry pairing a card number with its error code,
     * unlike the single codes above.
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

    public void setFingerprintErrorCode(String fingerprintErrorCode) {
        this.fingerprintErrorCode = fingerprintErrorCode;
    }

    public void setPalmVeinErrorCode(String palmVeinErrorCode) {
        this.palmVeinErrorCode = palmVeinErrorCode;
    }

    public void setFaceErrorCode(String faceErrorCode) {
        this.faceErrorCode = faceErrorCode;
    }

    public void setCombinationPasswordErrorCode(String combinationPasswordErrorCode) {
        this.combinationPasswordErrorCode = combinationPasswordErrorCode;
    }

    public void setUnlockingPasswordErrorCode(String unlockingPasswordErrorCode) {
        this.unlockingPasswordErrorCode = unlockingPasswordErrorCode;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show here.
     */
    public void setCardErrors(List<PersonFailureAccessInfoCardErrorVo> cardErrors) {
        this.cardErrors = cardErrors;
    }
}
