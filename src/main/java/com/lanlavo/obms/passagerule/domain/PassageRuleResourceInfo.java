/*
 * Describes one row binding a resource to a rule; the four-argument constructor fills every field
 * except floors, which is set on its own and only carries meaning for a lift point.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * One resource bound to a passage rule: type "1" area, "2" point, "3" organization, "4" person.
 */
public class PassageRuleResourceInfo {

    /**
     * The rule id is a String here, while PassageRuleInfo holds it as a Long, so callers moving
     * between the two must convert it.
     */
    private String ruleId;

    /**
     * Kept as a String, so a type check compares against the text codes "1" to "4" and not against
     * numbers.
     */
    private String resourceType;

    private String resourceCode;

    private String resourceName;

    /** The floors of a lift point (comma list). */
    private String floors;

    public PassageRuleResourceInfo() {
    }

    public PassageRuleResourceInfo(String ruleId, String resourceType, String resourceCode, String resourceName) {
        this.ruleId = ruleId;
        this.resourceType = resourceType;
        this.resourceCode = resourceCode;
        this.resourceName = resourceName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }
}
