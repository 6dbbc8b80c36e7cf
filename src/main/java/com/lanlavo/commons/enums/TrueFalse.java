package com.lanlavo.commons.enums;

/**
 * A yes/no flag in its integer ("1"/"0" as 1/0), text ("1"/"0") and word ("true"/"false") forms.
 */
public enum TrueFalse {

    TRUE(1, "true"),
    FALSE(0, "false");

    private final int intCode;

    /**
     * name2 gives "true" or "false", unlike name(), which gives "TRUE" or "FALSE". getStrCode
     * gives "1" or "0".
     */
    private final String name2;

    TrueFalse(int intCode, String name2) {
        this.intCode = intCode;
        this.name2 = name2;
    }

    public int getIntCode() {
        return intCode;
    }

    public String getStrCode() {
        return String.valueOf(intCode);
    }

    public String getName2() {
        return name2;
    }
}
