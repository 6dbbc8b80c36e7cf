package com.lanlavo.common.enums;

/**
 * Which hand a palm vein belongs to.
 */
public enum PalmTypeEnum {
    LEFT_PALM(1),
    RIGHT_PALM(2);

    private final Integer code;

    PalmTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The hand of the code; null for an unknown code.
     */
    public static PalmTypeEnum fromCode(Integer code) {
        for (PalmTypeEnum value : values()) {
            // Codes 1 and 2 are the stored values; a null code matches nothing and gives null.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
