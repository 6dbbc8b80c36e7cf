package com.lanlavo.obms.person.domain;

/**
 * A member of a person group.
 */
public class PersonGroupDetail {

    /**
     * Text id, the same type as the person id lists the DAOs take.
     */
    private String personId;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
