package com.lanlavo.common.enums;

/**
 * Where a person or organization comes from.
 */
public enum PersonSourceEnum {
    /**
     * The platform's own account system.
     */
    PLAT_FORM("1"),

    /**
     * A third-party system.
     */
    THIRD_PARTY("2");

    private final String strCode;

    PersonSourceEnum(String strCode) {
        this.strCode = strCode;
    }

    public String getStrCode() {
        return strCode;
    }

    /**
     * Parses the string code, e.g. "2" gives 2 for THIRD_PARTY.
     */
    public Integer getIntCode() {
        return Integer.valueOf(strCode);
    }
}
