package com.lanlavo.admin.biz.device.constants;

/**
 * Device types within their category.
 */
public enum DeviceType {

    NVR("1");

    private final String codeStr;

    DeviceType(String codeStr) {
        this.codeStr = codeStr;
    }

    public String getCodeStr() {
        return codeStr;
    }
}
