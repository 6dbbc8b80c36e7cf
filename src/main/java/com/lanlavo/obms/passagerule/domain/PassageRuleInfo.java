package com.lanlavo.obms.passagerule.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A passage rule as read back: the rule row with the resources bound to it (persons, organizations, points
 * and areas) and the person and point counts worked out for it. Kept in the cache PASSAGE_RULE_INFO.
 */
public class PassageRuleInfo {

    /**
     * A Long here, while PassageRuleBaseInfo and the resource rows hold the rule id as a string;
     * PassageTaskBuilder converts with String.valueOf.
     */
    private Long ruleId;

    private String ruleName;

    /** 1 door, 2 lift. */
    private Integer pointType;

    private String timeTemplateId;

    private String holidayPlanId;

    /**
     * The lists start empty, so a rule with no bound resources reads as empty lists rather than
     * null, unless a setter puts null.
     */
    private List<String> personIds = new ArrayList<>();

    private List<OrgCodeNameInfo> orgs = new ArrayList<>();

    /**
     * Only points bound directly; points reached through an area come through the areas.
     */
    private List<PointIdChannelIdSimpleInfo> pointIds = new ArrayList<>();

    private List<AreaSimpleInfo> areas = new ArrayList<>();

    /**
     * Set apart from the lists; nothing here keeps the counts equal to the list sizes.
     */
    private int personCount;

    private int pointCount;

    /** "1" when the rule reaches the resource through its area or organization, "0" when bound directly. */
    private String inherited;

    /** The points touched by an edit of the rule, before and after it. */
    private Set<String> changedePointIds;

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public Integer getPointType() {
        return pointType;
    }

    public void setPointType(Integer pointType) {
        this.pointType = pointType;
    }

    public String getTimeTemplateId() {
        return timeTemplateId;
    }

    public void setTimeTemplateId(String timeTemplateId) {
        this.timeTemplateId = timeTemplateId;
    }

    public String getHolidayPlanId() {
        return holidayPlanId;
    }

    public void setHolidayPlanId(String holidayPlanId) {
        this.holidayPlanId = holidayPlanId;
    }

    public List<String> getPersonIds() {
        return personIds;
    }

    public void setPersonIds(List<String> personIds) {
        this.personIds = personIds;
    }

    public List<OrgCodeNameInfo> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<OrgCodeNameInfo> orgs) {
        this.orgs = orgs;
    }

    public List<PointIdChannelIdSimpleInfo> getPointIds() {
        return pointIds;
    }

    public void setPointIds(List<PointIdChannelIdSimpleInfo> pointIds) {
        this.pointIds = pointIds;
    }

    public List<AreaSimpleInfo> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaSimpleInfo> areas) {
        this.areas = areas;
    }

    public int getPersonCount() {
        return personCount;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public String getInherited() {
        return inherited;
    }

    public void setInherited(String inherited) {
        this.inherited = inherited;
    }

    public Set<String> getChangedePointIds() {
        return changedePointIds;
    }

    /**
     * No default, unlike the lists above; null until set.
     */
    public void setChangedePointIds(Set<String> changedePointIds) {
        this.changedePointIds = changedePointIds;
    }
}
