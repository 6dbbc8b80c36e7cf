package com.lanlavo.commons.business;

/**
 * Function points a user's role may grant.
 */
public enum BuzFunAuthEnum {
    VEHICLE_SURVRY_GROUP_CONFIG("vehicle_survey_group_config"),
    VEHICLE_PARKING_LOT_CONFIG("vehicle_parking_lot_config");

    private final String functionPointCode;

    BuzFunAuthEnum(String functionPointCode) {
        this.functionPointCode = functionPointCode;
    }

    public String getFunctionPointCode() {
        return functionPointCode;
    }
}
