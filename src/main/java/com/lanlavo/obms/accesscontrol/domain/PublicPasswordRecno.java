package com.lanlavo.obms.accesscontrol.domain;

/**
 * The record number a device keeps a person's public password under; type 3 is the unlocking password.
 */
public class PublicPasswordRecno {

    private String personId;

    private String deviceCode;

    /**
     * recNo is boxed and may be null. type is a primitive int; 3 means the unlocking password.
     */
    private Integer recNo;

    private int type;

    /**
     * All four values are fixed here, and the class has no setters.
     */
    public PublicPasswordRecno(String personId, String deviceCode, Integer recNo, int type) {
        this.personId = personId;
        this.deviceCode = deviceCode;
        this.recNo = recNo;
        this.type = type;
    }

    public String getPersonId() {
        return personId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public Integer getRecNo() {
        return recNo;
    }

    public int getType() {
        return type;
    }
}
