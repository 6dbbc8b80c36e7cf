/*
 * Carries the resident part of a person: a SIP id, a householder value and an app user value, all
 * strings. sipId and vdpUser can be read back, while houseHolder can only be set.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

/**
 * Resident data of a person: room (SIP id), householder, app account.
 */
public class PersonResidentInfoXo {

    private String sipId;
    private String houseHolder;
    private String vdpUser;

    public String getSipId() {
        return sipId;
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public void setHouseHolder(String houseHolder) {
        this.houseHolder = houseHolder;
    }

    public String getVdpUser() {
        return vdpUser;
    }

    public void setVdpUser(String vdpUser) {
        this.vdpUser = vdpUser;
    }
}
