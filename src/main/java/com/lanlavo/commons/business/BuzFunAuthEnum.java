/*
 * Each constant wraps a fixed lower-case function-point code returned by getFunctionPointCode. The
 * codes are not the constant names, so any match against a role's grants must compare with
 * getFunctionPointCode(), not name() or toString().
 */
package com.lanlavo.commons.business;

/**
 * Function points a user's role may grant.
 */
public enum BuzFunAuthEnum {
    VEHICLE_SURVRY_GROUP_CONFIG("vehicle_survey_group_config"),
    VEHICLE_PARKING_LOT_CONFIG("vehicle_parking_lot_config"),
    PERSON_CREDENTIAL_MAINTENANCE("person_credential_maintenance"),
    PERSON_VEHICLE_MAINTENANCE("person_vehicle_maintenance"),
    PERSON_VISUAL_INTERCOM_MAINTENANCE("person_visual_intercom_maintenance"),
    PERSON_ACCESS_CONTROL_MAINTENANCE("person_access_control_maintenance"),
    PERSON_FACE_MONITOR_MAINTENANCE("person_face_monitor_maintenance"),
    PERSON_PARKING_LOT_MAINTENANCE("person_parking_lot_maintenance");

    private final String functionPointCode;

    BuzFunAuthEnum(String functionPointCode) {
        this.functionPointCode = functionPointCode;
    }

    public String getFunctionPointCode() {
        return functionPointCode;
    }
}
