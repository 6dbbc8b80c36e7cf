/*
 * Describes which resource's bound rules to fetch and how to filter them. The two-argument
 * constructor sets only the resource type and code and leaves point type, rule type, status and
 * keyword null, which fits a lookup of every rule on one resource. The no-argument constructor
 * leaves every field null, to be filled through the setters.
 */
package com.lanlavo.obms.passagerule.xo;

/**
 * The passage rules bound to one resource asked for: resource type "1" area, "2" point, "3" organization,
 * "4" person, and filters.
 */
public class ResourceBindingRuleXo {

    private String resourceType;

    private String resourceCode;

    private String pointType;

    private String ruleType;

    private String status;

    private String keyword;

    public ResourceBindingRuleXo() {
    }

    /**
     * Use this when only the resource matters; the filters stay null, and neither value is checked
     * against the type codes.
     */
    public ResourceBindingRuleXo(String resourceType, String resourceCode) {
        this.resourceType = resourceType;
        this.resourceCode = resourceCode;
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

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
