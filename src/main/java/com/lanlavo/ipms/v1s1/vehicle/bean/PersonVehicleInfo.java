package com.lanlavo.ipms.v1s1.vehicle.bean;

/**
 * A person and the number of vehicles the person owns.
 */
public class PersonVehicleInfo {

    private String personId;

    /**
     * getPersonVehicleInfo leaves out ids that do not exist rather than returning them with 0.
     */
    private int vehicleAmount;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public int getVehicleAmount() {
        return vehicleAmount;
    }

    public void setVehicleAmount(int vehicleAmount) {
        this.vehicleAmount = vehicleAmount;
    }
}
