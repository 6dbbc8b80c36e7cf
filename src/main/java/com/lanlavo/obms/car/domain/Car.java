package com.lanlavo.obms.car.domain;

/**
 * A vehicle (table car) and the person owning it.
 */
public class Car {

    /**
     * There are no setters, so MyBatis fills these fields directly from the query result.
     */
    private String carNum;
    private String ownerId;

    public String getCarNum() {
        return carNum;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
