package com.lanlavo.obms.car.domain;

/**
 * A car of a person moved to other organizations: the car, its owner and the owner's organizations.
 */
public class CarMoveInfo {

    private Long carId;

    private String personId;

    /**
     * The owner's organizations, which batchUpdateCarMoveInfo writes onto the car whose row carId
     * picks.
     */
    private String orgCode;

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

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
