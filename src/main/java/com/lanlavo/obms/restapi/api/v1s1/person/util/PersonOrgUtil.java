package com.lanlavo.obms.restapi.api.v1s1.person.util;

import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The colon form of a list of organization codes, e.g. ":001:001002:".
 */
public class PersonOrgUtil {

    /**
     * Each code is wrapped in colons, so [001, 001002] gives ":001:001002:" and an empty list
     * gives "::".
     */
    public static String mergerOrgWithColon(List<String> orgCodes) {
        return ":" + String.join(":", orgCodes) + ":";
    }

    /**
     * The organization codes of the colon form, blank parts left out: ":A::B:" gives [A, B]; null gives [].
     */
    public static List<String> splitOrgWithColon(String orgCodes) {
        List<String> codes = new ArrayList<>();
        if (orgCodes == null) {
            return codes;
        }
        // Parts are kept untrimmed, so " A " stays " A "; only parts that are blank after trimming
        // are dropped, including the empty one before the leading colon.
        for (String code : orgCodes.split(":")) {
            if (!code.trim().isEmpty()) {
                codes.add(code);
            }
        }
        return codes;
    }

    /**
     * The names joined with commas, e.g. [A, B] gives "A,B".
     */
    public static String mergerOrgNameWithComma(List<String> orgNames) {
        return String.join(",", orgNames);
    }

    /**
     * The organizations (code and name) the person belongs to, by code; none for an unknown person.
     */
    public static List<PersonOrgBaseInfo> getOrgInfosByPersonId(String personId) {
        // The DAO is looked up from the Spring context on every call.
        return SpringContextUtils.getBean(PersonOrganizationDao.class).getOrgInfosByPersonId(personId);
    }
}
