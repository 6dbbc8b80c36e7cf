package com.lanlavo.commons.enums;

/**
 * State of the issue of a person's face to a face comparison group.
 */
public enum FaceNotifyEnum {

    /**
     * Not issued yet.
     */
    INIT(1),

    /**
     * The issue failed.
     */
    ERROR(3);

    /**
     * Compare by getIntCode(), not ordinal(): ERROR is ordinal 1 but code 3.
     */
    private final int intCode;

    FaceNotifyEnum(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
