/*
 * Gives the survey group kind the int code 3, which getType returns.
 */
package com.lanlavo.ipms.v1s1.vehicletask.constant;

/**
 * Kinds of vehicle groups.
 */
public enum VehicleTypeEnum {
    SURVEY(3);

    private final int type;

    VehicleTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
