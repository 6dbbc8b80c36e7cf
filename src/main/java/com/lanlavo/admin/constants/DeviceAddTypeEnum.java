package com.lanlavo.admin.constants;

/**
 * How a device was added (type, as the client sends it) and the login type stored for it.
 */
public enum DeviceAddTypeEnum {

    /**
     * The two codes differ: IP has type 1 but login type "0". Never use one in place of the other.
     */
    IP(1, "0"),
    AUTO_REGISTER(2, "1");

    private final Integer type;

    private final String loginType;

    DeviceAddTypeEnum(Integer type, String loginType) {
        this.type = type;
        this.loginType = loginType;
    }

    public Integer getType() {
        return type;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * The add type of a login type; null when none has it.
     */
    public static Integer getTypeByCode(String loginType) {
        for (DeviceAddTypeEnum value : values()) {
            // Called on the constant, so a null login type returns null rather than throwing.
            if (value.loginType.equals(loginType)) {
                return value.type;
            }
        }
        return null;
    }
}
