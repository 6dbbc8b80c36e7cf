package com.lanlavo.common.enums;

/**
 * Which part of the program adds or changes a person; it decides which of the person's records are replaced.
 */
public enum PersonOperateSourceEnum {

    /**
     * The person management.
     */
    PERSON_MANAGER("1"),

    /**
     * The face comparison groups: only the person and the faces.
     */
    FACE_COMPARISON("2"),

    /**
     * The visitor management.
     */
    VISITOR_MANAGER("3"),

    /**
     * Visitors imported from a file.
     */
    VISITOR_IMPORT("4"),

    /**
     * The person organizations: persons deleted with their organization.
     */
    PERSON_ORGANIZATION("5");

    private final String strCode;

    PersonOperateSourceEnum(String strCode) {
        this.strCode = strCode;
    }

    public String getStrCode() {
        return strCode;
    }

    /**
     * The source of the code; null for an unknown code.
     */
    public static PersonOperateSourceEnum getEnum(String strCode) {
        // Codes are compared as exact strings, so "01" or " 1" is not PERSON_MANAGER and gives
        // null; a null code also gives null.
        for (PersonOperateSourceEnum value : values()) {
            if (value.strCode.equals(strCode)) {
                return value;
            }
        }
        return null;
    }
}
