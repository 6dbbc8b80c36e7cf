/*
 * Holds a passage rule as an add or edit request sends it: the rule's identity and types, the
 * update time, and four nested parts that say when the rule is in effect, which persons and points
 * it covers and its advanced opening settings. Anti-passback and interlock options sit beside
 * these as text codes. Every field is a plain getter and setter pair with no checks, so any field
 * can be null, and the code that reads the request must interpret the codes.
 */
package com.lanlavo.obms.passagerule.xo;

import com.lanlavo.obms.passagerule.domain.AdvancedOpenRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleControlPointInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleEffectiveTimeInfo;
import com.lanlavo.obms.passagerule.domain.PassageRulePersonInfo;

/**
 * A passage rule as given by the caller (add or edit).
 */
public class PassageRuleXo {

    private String ruleId;

    private String ruleName;

    /** "1" normal .. "8"; 4 first card, 5 multi-card, 6 anti-passback, 7 interlock. */
    private String ruleType;

    /** "1" door, "2" lift. */
    private String pointType;

    /**
     * The type is a boxed Long, so a request without an update time leaves this null rather than
     * 0.
     */
    private Long updateTime;

    /**
     * Each nested part is stored by reference as the caller passes it, so later changes to that
     * object show through this request.
     */
    private PassageRuleEffectiveTimeInfo effectiveTimeInfo;

    private PassageRulePersonInfo personInfo;

    private PassageRuleControlPointInfo pointInfo;

    private AdvancedOpenRuleInfo advancedOpenRuleInfo;

    /** Minutes after which an anti-passback route starts again. */
    private String resetTime;

    /** "2" global. */
    private String antiPassBackMode;

    /** "2" or "3" global. */
    private String lockType;

    /** "1" to enable the rule. */
    private String enable;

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

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public PassageRuleEffectiveTimeInfo getEffectiveTimeInfo() {
        return effectiveTimeInfo;
    }

    public void setEffectiveTimeInfo(PassageRuleEffectiveTimeInfo effectiveTimeInfo) {
        this.effectiveTimeInfo = effectiveTimeInfo;
    }

    public PassageRulePersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PassageRulePersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public PassageRuleControlPointInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(PassageRuleControlPointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    public AdvancedOpenRuleInfo getAdvancedOpenRuleInfo() {
        return advancedOpenRuleInfo;
    }

    public void setAdvancedOpenRuleInfo(AdvancedOpenRuleInfo advancedOpenRuleInfo) {
        this.advancedOpenRuleInfo = advancedOpenRuleInfo;
    }

    public String getResetTime() {
        return resetTime;
    }

    /**
     * Stored as text and not parsed, so a value that is not a number is kept unchanged.
     */
    public void setResetTime(String resetTime) {
        this.resetTime = resetTime;
    }

    public String getAntiPassBackMode() {
        return antiPassBackMode;
    }

    public void setAntiPassBackMode(String antiPassBackMode) {
        this.antiPassBackMode = antiPassBackMode;
    }

    public String getLockType() {
        return lockType;
    }

    /**
     * There is no check that the value is one of the codes the field comment names; any text is
     * kept.
     */
    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getEnable() {
        return enable;
    }

    /**
     * Only "1" is named as enabling the rule, but this setter accepts any text, so other values
     * reach the reader as given.
     */
    public void setEnable(String enable) {
        this.enable = enable;
    }
}
