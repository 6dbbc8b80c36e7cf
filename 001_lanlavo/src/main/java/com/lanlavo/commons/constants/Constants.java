package com.lanlavo.commons.constants;

/**
 * Shared constants.
 */
public class Constants {

    /**
     * Alarm type of a video loss on a channel.
     */
    public static final String DICT_ALARM_TYPE_LOSE = "5";

    /**
     * Alarm type of a covered (shielded) camera.
     */
    public static final String DICT_ALARM_TYPE_SHIELDING = "6";
}
