package com.lanlavo.obms.restapi.api.v1s1.person.vo;

/**
 * Error of one plate on an entrance device.
 */
public class PersonFailureEntranceInfoVehicleErrorVo {

    /**
     * One entry per plate. Entrance failures group these under one device.
     */
    private String plateNo;
    private String errorCode;

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
