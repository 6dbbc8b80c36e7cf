package com.lanlavo.obms.passagerule.domain;

/**
 * A person group of a multi-card rule.
 */
public class MultiCardPersonGroupInfo {

    /**
     * Id of a person group taking part in the multi-card rule.
     */
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
