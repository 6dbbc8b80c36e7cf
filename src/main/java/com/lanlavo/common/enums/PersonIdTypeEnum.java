package com.lanlavo.common.enums;

/**
 * Kinds of identity document of a person (person.id_type).
 */
public enum PersonIdTypeEnum {
    /**
     * Any other document.
     */
    OTHER("6");

    /**
     * A string code, as stored in person.id_type, e.g. "6".
     */
    private final String strCode;

    PersonIdTypeEnum(String strCode) {
        this.strCode = strCode;
    }

    public String getStrCode() {
        return strCode;
    }
}
