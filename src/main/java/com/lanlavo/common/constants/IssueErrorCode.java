package com.lanlavo.common.constants;

/**
 * Error codes an access-control device answers (as text, or as a number on older firmware) or the builders set,
 * each with the platform code it is stored as.
 */
public enum IssueErrorCode {

    /**
     * Each text code and each old number must stay unique, since lookup returns the first match.
     */
    NET_ERROR("NetError", 1, PlatformErrorCode.NET_ERROR),
    UPTO_INSERT_LIMIT("InsertLimit", 2, PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT),
    CARD_NO_REPEAT("CardNoRepeat", 3, PlatformErrorCode.CARD_NO_REPEAT),
    NOT_SET_CARD_1ST_DEVICE("NotSetCard", 4, PlatformErrorCode.NOT_SET_CARD_1ST_DEVICE),
    NOT_SET_ROOM_VTO_DEVICE("NotSetRoom", 5, PlatformErrorCode.NOT_SET_ROOM_VTO_DEVICE);

    private final String errorCode;

    private final int oldErrorCode;

    private final PlatformErrorCode platformErrorCode;

    IssueErrorCode(String errorCode, int oldErrorCode, PlatformErrorCode platformErrorCode) {
        this.errorCode = errorCode;
        this.oldErrorCode = oldErrorCode;
        this.platformErrorCode = platformErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public PlatformErrorCode getPlatformErrorCode() {
        return platformErrorCode;
    }

    /**
     * The platform code of a device's answer: by the text code, else by the old number; an unknown or missing code
     * is a network error.
     */
    public static String getPlatformErrorCodeByErrorCode(String errorCode, Integer oldErrorCode) {
        for (IssueErrorCode value : values()) {
            // equals is called on the constant's code, so a null errorCode matches nothing and the
            // old number is tried next.
            if (value.errorCode.equals(errorCode)) {
                return value.platformErrorCode.getCodeStr();
            }
        }
        // Text wins over the number. An unknown text with number 3 still gives 1003.
        for (IssueErrorCode value : values()) {
            // oldErrorCode is unboxed only after the null check.
            if (oldErrorCode != null && value.oldErrorCode == oldErrorCode) {
                return value.platformErrorCode.getCodeStr();
            }
        }
        // Unknown or absent codes give network error 1001 instead of failing.
        return PlatformErrorCode.NET_ERROR.getCodeStr();
    }
}
