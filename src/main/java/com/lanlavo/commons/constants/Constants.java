package com.lanlavo.commons.constants;

import com.lanlavo.common.util.ConfigReader;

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

    /**
     * Dictionary type of the nationalities (sys_code item_type).
     */
    public static final String DICT_TYPE_NATIONALITY = "nationality";

    /**
     * Dictionary type of vehicle brands (sys_code item_type).
     */
    public static final String DICT_CAR_BRAND = "carBrand";

    /**
     * The token devices add to the URLs of face pictures they fetch from this server (setting center.at-token).
     */
    public static final String AT_TOKEN = ConfigReader.getString("center.at-token", "");
}
