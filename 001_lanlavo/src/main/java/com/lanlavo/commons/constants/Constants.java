package com.lanlavo.commons.constants;

/**
 * Shared constants.
 */
public class Constants {

    /**
     * Dictionary type of non-vehicle types.
     */
    public static final String DICT_NON_VEHICLE_TYPE = "nonVehicleType";

    /**
     * Dictionary type of car colours.
     */
    public static final String DICT_CAR_COLOR = "carColor";

    /**
     * Alarm type of a video loss on a channel.
     */
    public static final String DICT_ALARM_TYPE_LOSE = "5";

    /**
     * Alarm type of a covered (shielded) camera.
     */
    public static final String DICT_ALARM_TYPE_SHIELDING = "6";
}
