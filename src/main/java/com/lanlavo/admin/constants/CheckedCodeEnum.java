package com.lanlavo.admin.constants;

/**
 * Checked state of a node of a role-configuration tree.
 */
public enum CheckedCodeEnum {

    UNCHECK("0"),
    CHECK_ALL("1"),
    CHECK_HALF("2");

    /**
     * Codes are strings "0" to "2", so compare getCheckedStr, not an int.
     */
    private final String checkedStr;

    CheckedCodeEnum(String checkedStr) {
        this.checkedStr = checkedStr;
    }

    public String getCheckedStr() {
        return checkedStr;
    }
}
