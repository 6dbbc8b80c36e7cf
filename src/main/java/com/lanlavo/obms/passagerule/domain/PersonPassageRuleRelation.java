/*
 * Pairs a person with a single rule id, so a person holding several rules needs one instance per
 * rule.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A passage rule a person holds, directly or (inherited "1") through the person's organization.
 */
public class PersonPassageRuleRelation {

    private String personId;

    private String personName;

    /**
     * Kept as a String, while PassageRuleInfo holds rule ids as Long, so matching the two needs a
     * conversion.
     */
    private String ruleId;

    /**
     * The three-argument constructor leaves this null; it has a value only once setInherited is
     * called, and the mapper's direct relations carry "0".
     */
    private String inherited;

    public PersonPassageRuleRelation() {
    }

    public PersonPassageRuleRelation(String personId, String personName, String ruleId) {
        this.personId = personId;
        this.personName = personName;
        this.ruleId = ruleId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getInherited() {
        return inherited;
    }

    public void setInherited(String inherited) {
        this.inherited = inherited;
    }
}
