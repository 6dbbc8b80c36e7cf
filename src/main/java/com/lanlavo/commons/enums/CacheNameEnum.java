package com.lanlavo.commons.enums;

/**
 * Names of the Redis keys and hashes the program keeps.
 */
public enum CacheNameEnum {

    /**
     * Key prefix; the plugin code follows. Value: PluginCacheBean.
     */
    PLUGIN("plugin:"),

    /**
     * Hash: person id to PersonInfo.
     */
    ACCESS_PERSONID_PERSON_INFO("access:personId:personInfo");

    /**
     * For PLUGIN this is a prefix joined to the code, so "plugin:" plus "x" gives "plugin:x".
     */
    private final String name;

    CacheNameEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
