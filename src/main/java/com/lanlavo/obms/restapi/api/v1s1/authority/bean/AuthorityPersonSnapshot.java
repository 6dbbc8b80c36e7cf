package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * What a device holds of a person after the last successful issue: the card numbers (comma list) and whether it
 * holds the face ("1"/"0").
 */
public class AuthorityPersonSnapshot {

    private String personId;

    private String deviceCode;

    /**
     * Two cards A1 and B2 give "A1,B2".
     */
    private String cardNos;

    /**
     * A String, so test it with "1".equals(hasFace), not as a boolean.
     */
    private String hasFace;

    /**
     * A Long, so null until set.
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

    public String getCardNos() {
        return cardNos;
    }

    public void setCardNos(String cardNos) {
        this.cardNos = cardNos;
    }

    public String getHasFace() {
        return hasFace;
    }

    public void setHasFace(String hasFace) {
        this.hasFace = hasFace;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
