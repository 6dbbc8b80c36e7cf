/*
 * Read-only row of a failed vehicle authorization from
 * AuthorityPersonFailureDao.getPersonFailureEntranceInfos, filled by MyBatis since there are no
 * setters.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * A failed authorization of a person's vehicle on an entrance device.
 */
public class AuthorityPersonFailureEntranceInfo {

    private String personId;
    private String firstName;
    private String lastName;
    private String deviceCode;
    private String deviceName;
    private String plateNo;
    /**
     * One code per row, with no per-credential split as the access and lift rows have.
     */
    private String errorCode;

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

    public String getPlateNo() {
        return plateNo;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
