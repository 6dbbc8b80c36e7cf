/*
 * Maps each unit type to its Integer code, e.g. ParkingSpace gives 10; the codes are not
 * contiguous.
 */
package com.lanlavo.admin.common.constants.device;

/**
 * Unit types of device channels.
 */
public enum UnitType {

    Encoder(1),
    AlarmInput(3),
    ParkingSpace(10),
    LedPartition(11);

    private final Integer type;

    UnitType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
