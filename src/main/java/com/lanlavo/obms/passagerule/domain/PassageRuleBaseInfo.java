/*
 * Holds a passage rule's own row values: ids, names, types, issuing status, time template, holiday
 * plan and timestamps. It fills them from a request object.
 */
package com.lanlavo.obms.passagerule.domain;

import com.lanlavo.obms.passagerule.xo.PassageRuleXo;

/**
 * The row of a passage rule without its resources.
 */
public class PassageRuleBaseInfo {

    private String ruleId;

    private String ruleName;

    private String ruleType;

    private String pointType;

    /** 1 while its authority is being issued, 2 when there is nothing (more) to issue. */
    private Integer status;

    /**
     * Set by convertXoToBo only when effective-time info is present, or else through its setter.
     */
    private String timeTemplateId;

    private String holidayPlanId;

    /**
     * Both times are Long values; convertXoToBo leaves them as they were.
     */
    private Long createTime;

    private Long updateTime;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Takes the rule's fields from what was given; a rule whose authority must be issued starts as issuing.
     */
    public void convertXoToBo(PassageRuleXo xo, boolean needAuthority) {
        // Every call overwrites the rule id, name, type and point type, even with null values from
        // the request.
        this.ruleId = xo.getRuleId();
        this.ruleName = xo.getRuleName();
        this.ruleType = xo.getRuleType();
        this.pointType = xo.getPointType();
        // Example: needAuthority true gives status 1 and false gives 2, matching the status
        // field's note.
        this.status = needAuthority ? 1 : 2;
        // Without effective-time info, the template and holiday plan ids are not cleared and keep
        // any earlier values. With it, both are copied, even when null.
        if (xo.getEffectiveTimeInfo() != null) {
            this.timeTemplateId = xo.getEffectiveTimeInfo().getTimeTemplateId();
            this.holidayPlanId = xo.getEffectiveTimeInfo().getHolidayPlanId();
        }
    }
}
