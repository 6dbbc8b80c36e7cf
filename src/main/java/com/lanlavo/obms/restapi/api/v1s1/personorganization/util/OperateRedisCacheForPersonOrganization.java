package com.lanlavo.obms.restapi.api.v1s1.personorganization.util;

/**
 * Codes of the person organizations as their cache keys use them: each level adds three characters to its
 * parent's code ("001" is the root).
 */
public final class OperateRedisCacheForPersonOrganization {

    /**
     * Characters each level adds to its parent's code.
     */
    private static final int LEVEL_LENGTH = 3;

    private OperateRedisCacheForPersonOrganization() {
    }

    /**
     * The parent's code; "" for the root.
     */
    public static String getParentCode(String orgCode) {
        // E.g. "001002003" gives "001002", and "001" gives "". Codes of three characters or fewer
        // count as the root; a null code throws.
        return orgCode.length() <= LEVEL_LENGTH ? "" : orgCode.substring(0, orgCode.length() - LEVEL_LENGTH);
    }
}
