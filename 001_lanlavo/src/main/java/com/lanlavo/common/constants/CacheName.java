package com.lanlavo.common.constants;

/**
 * Names of the Redis keys and hashes.
 */
public enum CacheName {

    /** Hash: tv wall id to the list of its screens' capacities, written when the video wall server reports them. */
    TvWallCapacitys("TvWallCapacitys"),

    /**
     * Hash of person organizations, field org code.
     */
    PERSON_ORG_OBJECT_PREFIX("person_org:object"),

    /** Hash: name of each attendance swipe month table known to exist, to itself. */
    ATT_SWIPE_TABLES("attendance:swipe:tables"),

    /** Hash: name of each attendance record-info month table known to exist, to itself. */
    ATT_RECORDINFO_TABLES("attendance:record_info:tables");

    private final String name;

    CacheName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
