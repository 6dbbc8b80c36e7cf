/*
 * Holds the persons a passage rule is given, as two separate id lists with plain getters and
 * setters.
 */
package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * The persons of a passage rule as given: organizations and persons.
 */
public class PassageRulePersonInfo {

    /**
     * Neither list is created here, so both stay null until their setters are called.
     */
    private List<String> personOrgs;

    private List<String> personIds;

    public List<String> getPersonOrgs() {
        return personOrgs;
    }

    public void setPersonOrgs(List<String> personOrgs) {
        this.personOrgs = personOrgs;
    }

    public List<String> getPersonIds() {
        return personIds;
    }

    public void setPersonIds(List<String> personIds) {
        this.personIds = personIds;
    }
}
