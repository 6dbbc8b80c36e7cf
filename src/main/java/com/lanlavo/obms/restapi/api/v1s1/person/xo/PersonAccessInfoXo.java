/*
 * Carries the passage part of a person: passage rule ids, an access type, access group ids with a
 * switch that enables them, guest use times, and whether device login is allowed. Only the rule
 * ids and the access type can be read back here. The other fields have setters only.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

import java.util.List;

/**
 * Passage data of a person: rules, access type, guest uses.
 */
public class PersonAccessInfoXo {

    private List<String> passageRuleIds;
    private String accessType;
    private List<String> accessGroupIds;
    /**
     * The switch is stored as a string, like the other switches in these Xo classes. Its values
     * are not checked here.
     */
    private String enableAccessGroup;
    private String guestUseTimes;
    private String allowLoginDevice;

    public List<String> getPassageRuleIds() {
        return passageRuleIds;
    }

    public void setPassageRuleIds(List<String> passageRuleIds) {
        this.passageRuleIds = passageRuleIds;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setAccessGroupIds(List<String> accessGroupIds) {
        this.accessGroupIds = accessGroupIds;
    }

    public void setEnableAccessGroup(String enableAccessGroup) {
        this.enableAccessGroup = enableAccessGroup;
    }

    public void setGuestUseTimes(String guestUseTimes) {
        this.guestUseTimes = guestUseTimes;
    }

    public void setAllowLoginDevice(String allowLoginDevice) {
        this.allowLoginDevice = allowLoginDevice;
    }
}
