package com.lanlavo.obms.restapi.api.v1s1.person.util;

import java.util.List;

/**
 * The colon form of a list of organization codes, e.g. ":001:001002:".
 */
public class PersonOrgUtil {

    public static String mergerOrgWithColon(List<String> orgCodes) {
        return ":" + String.join(":", orgCodes) + ":";
    }
}
