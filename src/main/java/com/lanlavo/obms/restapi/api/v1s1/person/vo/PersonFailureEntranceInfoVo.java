/*
 * Groups the failed vehicle authorizations of a person on one entrance device: the device code and
 * name, and one PersonFailureEntranceInfoVehicleErrorVo per plate number with its error code.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * Failed vehicle authorizations of a person on one entrance device.
 */
public class PersonFailureEntranceInfoVo {

    private String deviceCode;
    private String deviceName;
    private List<PersonFailureEntranceInfoVehicleErrorVo> vehicleErrors;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setVehicleErrors(List<PersonFailureEntranceInfoVehicleErrorVo> vehicleErrors) {
        this.vehicleErrors = vehicleErrors;
    }
}
