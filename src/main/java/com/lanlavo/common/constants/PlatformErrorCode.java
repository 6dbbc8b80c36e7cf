package com.lanlavo.common.constants;

/**
 * Error codes the platform stores and shows for a credential that could not be issued to a device.
 */
public enum PlatformErrorCode {

    NET_ERROR(1001),
    NET_ERROR_UPTO_INSERT_LIMIT(1002),
    CARD_NO_REPEAT(1003),
    NOT_SET_CARD_1ST_DEVICE(1004),
    NOT_SET_ROOM_VTO_DEVICE(1005);

    private final int code;

    PlatformErrorCode(int code) {
        this.code = code;
    }

    /**
     * As text, the form the platform stores; CARD_NO_REPEAT gives "1003".
     */
    public String getCodeStr() {
        return String.valueOf(code);
    }
}
