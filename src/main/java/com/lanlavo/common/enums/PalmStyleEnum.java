package com.lanlavo.common.enums;

/**
 * The light a palm vein picture was taken in.
 */
public enum PalmStyleEnum {
    WHITE_LIGHT(1),
    RED_LIGHT(2);

    private final Integer code;

    PalmStyleEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The light of the code; null for an unknown code.
     */
    public static PalmStyleEnum fromCode(Integer code) {
        for (PalmStyleEnum value : values()) {
            // value.code is never null, so a null or unknown code falls through to null instead of
            // throwing.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
