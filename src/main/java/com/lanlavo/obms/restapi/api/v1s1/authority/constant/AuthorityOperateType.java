package com.lanlavo.obms.restapi.api.v1s1.authority.constant;

/**
 * What an authority task or a credential in a request does on the device. The numbers equal those of
 * common.enums.AuthorizeOperType: the builders mix the two.
 */
public enum AuthorityOperateType {

    DELETE(0),
    ADD(1),
    UPDATE(2);

    /**
     * Stored as the task's operate type and compared by number, so existing constants must keep
     * their numbers.
     */
    private final int type;

    AuthorityOperateType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
