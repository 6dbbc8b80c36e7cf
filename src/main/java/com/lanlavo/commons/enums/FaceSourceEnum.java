package com.lanlavo.commons.enums;

/**
 * Who keeps a face repository (FaceRepositoryBean.source).
 */
public enum FaceSourceEnum {
    /**
     * This platform.
     */
    DSS_PLATFORM(1);

    /**
     * The code is 1 while the ordinal is 0. Compare by getIntCode().
     */
    private final int intCode;

    FaceSourceEnum(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
