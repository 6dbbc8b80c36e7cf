package com.lanlavo.common.enums;

/**
 * The functions a person can have switched on; each is one character ("1" on, "0" off) of the person's
 * enable flags, e.g. "1000".
 */
public enum PersonFunctionEnableEnum {

    ENABLE_FACE_COMPARISON_GROUP(0);

    private final int index;

    PersonFunctionEnableEnum(int index) {
        this.index = index;
    }

    /**
     * "1" when the flags switch the function on, else "0" (also for flags too short to hold it).
     */
    public static String getIsEnableStr(String enableFlags, PersonFunctionEnableEnum function) {
        // Flags too short for the index count as off, so reading index 3 of "10" gives "0" instead
        // of throwing.
        if (enableFlags == null || enableFlags.length() <= function.index) {
            return "0";
        }
        // Any character other than '1', such as '2' or a space, counts as off.
        return enableFlags.charAt(function.index) == '1' ? "1" : "0";
    }
}
