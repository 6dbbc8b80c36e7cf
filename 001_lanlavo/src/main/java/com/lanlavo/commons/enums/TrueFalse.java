package com.lanlavo.commons.enums;

/**
 * A yes/no flag in its integer form (1/0).
 */
public enum TrueFalse {

    TRUE(1),
    FALSE(0);

    private final int intCode;

    TrueFalse(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
