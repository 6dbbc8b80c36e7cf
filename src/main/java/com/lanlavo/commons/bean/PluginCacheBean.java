package com.lanlavo.commons.bean;

/**
 * An installed plugin as kept in the plugin cache; enable "0" means disabled.
 */
public class PluginCacheBean {

    /**
     * Kept as text, so compare it with "0" rather than parsing a number.
     */
    private String enable;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
