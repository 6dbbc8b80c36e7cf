package com.lanlavo.admin.biz.config.bean;

/**
 * A network the platform is set up for; devices on other networks cannot be reached.
 */
public class NetworkConfig {

    /**
     * Kept as Integer, so a row without a type gives null.
     */
    private Integer netWorkType;

    public Integer getNetWorkType() {
        return netWorkType;
    }
}
