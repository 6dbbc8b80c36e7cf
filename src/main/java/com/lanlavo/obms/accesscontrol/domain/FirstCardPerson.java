/*
 * Links one person id to one first-card setting by that setting's id, as a mutable bean; neither
 * field is checked, so either may be null.
 */
package com.lanlavo.obms.accesscontrol.domain;

/**
 * A person of a first-card setting.
 */
public class FirstCardPerson {

    private Long firstCardId;

    private String personId;

    public Long getFirstCardId() {
        return firstCardId;
    }

    public void setFirstCardId(Long firstCardId) {
        this.firstCardId = firstCardId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

}
