package com.lanlavo.commons.constants;

public class Constants {

    /**
     * Dictionary type of non-vehicle types.
     */
    public static final String DICT_NON_VEHICLE_TYPE = "nonVehicleType";

    /**
     * Dictionary type of car colours.
     */
    public static final String DICT_CAR_COLOR = "carColor";
}
