/*
 * Plain holder for one car row, with a private field, getter and setter for each value and no
 * checks, so any value, null included, is kept as given. Every time field is a String, so the
 * entrance start and end times have to be parsed before they can be compared.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

/**
 * A car of a person, one row a parking lot entrance group it may enter (table car with car_group_rel);
 * entrance times are UTC milliseconds.
 */
public class CarVo {

    /**
     * There is one row for each entrance group, so a car allowed into two groups appears twice,
     * with the same carId and plate but a different entranceGroupId.
     */
    private Long carId;

    private String personId;

    /**
     * The plate is not checked or normalised, so case and spaces stay as given.
     */
    private String plateNo;

    private String vehicleColor;

    private String vehicleBrand;

    private String remark;

    private String parkingLotId;

    /**
     * This is kept as text rather than a Boolean, and this class does not tie it to the start and
     * end times.
     */
    private String entranceLongTerm;

    private String entranceStartTime;

    private String entranceEndTime;

    /**
     * Together with carId, this identifies the row.
     */
    private String entranceGroupId;

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getParkingLotId() {
        return parkingLotId;
    }

    public void setParkingLotId(String parkingLotId) {
        this.parkingLotId = parkingLotId;
    }

    public String getEntranceLongTerm() {
        return entranceLongTerm;
    }

    public void setEntranceLongTerm(String entranceLongTerm) {
        this.entranceLongTerm = entranceLongTerm;
    }

    public String getEntranceStartTime() {
        return entranceStartTime;
    }

    public void setEntranceStartTime(String entranceStartTime) {
        this.entranceStartTime = entranceStartTime;
    }

    public String getEntranceEndTime() {
        return entranceEndTime;
    }

    public void setEntranceEndTime(String entranceEndTime) {
        this.entranceEndTime = entranceEndTime;
    }

    public String getEntranceGroupId() {
        return entranceGroupId;
    }

    public void setEntranceGroupId(String entranceGroupId) {
        this.entranceGroupId = entranceGroupId;
    }
}
