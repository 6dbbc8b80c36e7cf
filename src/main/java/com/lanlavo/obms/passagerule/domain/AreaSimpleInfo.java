package com.lanlavo.obms.passagerule.domain;

/**
 * An area bound to a passage rule.
 */
public class AreaSimpleInfo {

    /**
     * Code of the area bound to the rule.
     */
    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
