package com.lanlavo.obms.passagerule.domain;

/**
 * When a passage rule is in force: its time template and holiday plan.
 */
public class PassageRuleEffectiveTimeInfo {

    /**
     * Id of the time template of the rule.
     */
    private String timeTemplateId;

    /**
     * Id of the holiday plan of the rule.
     */
    private String holidayPlanId;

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
}
