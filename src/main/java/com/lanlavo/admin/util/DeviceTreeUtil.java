package com.lanlavo.admin.util;

import com.lanlavo.admin.biz.organization.bean.Organization;
import com.lanlavo.commons.bean.DeviceChannelInfo;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.util.ChannelIdUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Organization grants and grouping for the device trees. A grant on an organization covers all organizations whose
 * codes start with its code.
 */
public final class DeviceTreeUtil {

    private DeviceTreeUtil() {
    }

    /**
     * True when the organization is visible: granted, under a granted one, or on the way to one.
     */
    public static boolean isAuthorized(Collection<String> authOrgCodes, String orgCode) {
        return !"0".equals(containsOrIsParent(authOrgCodes, orgCode));
    }

    /**
     * True when the organization is granted or under a granted one.
     */
    public static boolean isFullAuthorized(Collection<String> authOrgCodes, String orgCode) {
        return "2".equals(containsOrIsParent(authOrgCodes, orgCode));
    }

    /**
     * "2" when the organization is granted or under a granted one, "1" when a granted one is below it, "0" else.
     */
    public static String containsOrIsParent(Collection<String> authOrgCodes, String orgCode) {
        // Codes match by prefix. For example, with granted "001002": "001002005" gives "2", "001"
        // gives "1", and "001003" gives "0". A covering grant returns "2" at once, even after an
        // earlier grant set "1".
        String result = "0";
        for (String authOrgCode : authOrgCodes) {
            if (orgCode.startsWith(authOrgCode)) {
                return "2";
            }
            if (authOrgCode.startsWith(orgCode)) {
                result = "1";
            }
        }
        return result;
    }

    /**
     * Fills organizationMap with the organizations by code and organizationsMap with each organization's direct
     * children (the organizations whose parent code it is), both with the given instances.
     */
    public static void groupOrganizations(String orgCode, List<Organization> organizations,
                                          Map<String, List<Organization>> organizationsMap,
                                          Map<String, Organization> organizationMap) {
        // The code map is filled first, so a parent listed after its child is still found.
        for (Organization organization : organizations) {
            organizationMap.put(organization.getOrgCode(), organization);
        }
        for (Organization organization : organizations) {
            // The starting organization is never added as a child, even when its parent is in the
            // list.
            if (organization.getOrgCode().equals(orgCode)) {
                continue;
            }
            String parentCode = getParentOrgCode(organization.getOrgCode());
            // An organization whose parent is not in the list stays out of the child map but is
            // still in the code map.
            if (organizationMap.containsKey(parentCode)) {
                // Children keep the order of the input list.
                organizationsMap.computeIfAbsent(parentCode, k -> new ArrayList<>()).add(organization);
            }
        }
    }

    /**
     * True when the channel's unit type is one of the given ones.
     */
    public static boolean buildChannel(DeviceInfo deviceInfo, DeviceChannelInfo channel, Set<Integer> unitTypes) {
        return unitTypes.contains(ChannelIdUtils.getUnitType(channel.getChannelId()));
    }

    /**
     * The code of the parent: a cascaded-domain segment (6 characters starting with a letter) or a level
     * (3 characters) less; "" for a code without parent.
     */
    private static String getParentOrgCode(String orgCode) {
        // A single-level code (under 6 characters) has no parent.
        if (orgCode.length() < 6) {
            return "";
        }
        // For example, "001a00001" has 'a' six from the end and gives "001", while "001002003"
        // gives "001002". Only characters from 'a' upwards, such as lowercase letters, count as
        // the start of a segment.
        if (orgCode.length() >= 9 && orgCode.charAt(orgCode.length() - 6) >= 'a') {
            return orgCode.substring(0, orgCode.length() - 6);
        }
        return orgCode.substring(0, orgCode.length() - 3);
    }
}
