package com.lanlavo.common.enums;

/**
 * Add or update of a credential on a device; the numbers equal those of AuthorityOperateType.
 */
public enum AuthorizeOperType {

    /**
     * The numbers, not the order of the constants, are what is compared, so reordering changes
     * nothing.
     */
    ADD(1),
    UPDATE(2);

    private final int type;

    AuthorizeOperType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
