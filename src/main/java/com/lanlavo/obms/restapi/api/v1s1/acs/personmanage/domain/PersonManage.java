package com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.domain;

/**
 * A person allowed to manage (log in to) an access-control device.
 */
public class PersonManage {

    /**
     * deviceCode and personId are the whole row here. No id or time is carried.
     */
    private String deviceCode;

    private String personId;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

}
