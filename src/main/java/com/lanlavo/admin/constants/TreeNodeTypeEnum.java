package com.lanlavo.admin.constants;

/**
 * Kinds of node of the flat device tree.
 */
public enum TreeNodeTypeEnum {

    ORG("1"),
    DEVICE("2"),
    CHANNEL("3");

    /**
     * Codes are the strings "1" to "3", not ordinals; compare with getCode.
     */
    private final String code;

    TreeNodeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
