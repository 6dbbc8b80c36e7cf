/*
 * Mutable bean holding, for one person on one device, the error code each credential kind got in
 * the last failed issue and when it was stored. AuthorityPersonRelation carries one per person and
 * device, and AuthorityResultRelation gathers them in a String-keyed map per answered request.
 * Every field is a nullable reference, so an unset code reads as null rather than as an empty
 * string.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * The errors of a person's last failed issue to a device, one platform error code per credential; cardErrors is
 * "cardNo#code,cardNo#code".
 */
public class AuthorityFailureRecord {

    private String personId;

    private String deviceCode;

    /**
     * Error for the user entry itself, kept apart from the per-credential codes below it.
     */
    private String userErrorCode;

    /**
     * The only field covering several credentials: each card keeps its own code, so a request with
     * two cards yields two '#' pairs joined by a comma.
     */
    private String cardErrors;

    private String combinationPasswordErrorCode;

    private String fingerprintErrorCode;

    private String palmVeinErrorCode;

    private String faceErrorCode;

    private String unlockingPasswordErrorCode;

    /**
     * Boxed Long, so null until set; check for null before unboxing.
     */
    private Long updateTime;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getUserErrorCode() {
        return userErrorCode;
    }

    public void setUserErrorCode(String userErrorCode) {
        this.userErrorCode = userErrorCode;
    }

    public String getCardErrors() {
        return cardErrors;
    }

    public void setCardErrors(String cardErrors) {
        this.cardErrors = cardErrors;
    }

    public String getCombinationPasswordErrorCode() {
        return combinationPasswordErrorCode;
    }

    public void setCombinationPasswordErrorCode(String combinationPasswordErrorCode) {
        this.combinationPasswordErrorCode = combinationPasswordErrorCode;
    }

    public String getFingerprintErrorCode() {
        return fingerprintErrorCode;
    }

    public void setFingerprintErrorCode(String fingerprintErrorCode) {
        this.fingerprintErrorCode = fingerprintErrorCode;
    }

    public String getPalmVeinErrorCode() {
        return palmVeinErrorCode;
    }

    public void setPalmVeinErrorCode(String palmVeinErrorCode) {
        this.palmVeinErrorCode = palmVeinErrorCode;
    }

    public String getFaceErrorCode() {
        return faceErrorCode;
    }

    public void setFaceErrorCode(String faceErrorCode) {
        this.faceErrorCode = faceErrorCode;
    }

    public String getUnlockingPasswordErrorCode() {
        return unlockingPasswordErrorCode;
    }

    public void setUnlockingPasswordErrorCode(String unlockingPasswordErrorCode) {
        this.unlockingPasswordErrorCode = unlockingPasswordErrorCode;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
