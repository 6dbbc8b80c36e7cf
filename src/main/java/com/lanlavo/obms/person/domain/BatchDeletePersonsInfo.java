package com.lanlavo.obms.person.domain;

/**
 * Id and names of a person in a batch delete.
 */
public class BatchDeletePersonsInfo {

    /**
     * There are no setters or constructor arguments, so these fields can only be filled by
     * reflection.
     */
    private String personId;
    private String firstName;
    private String lastName;

    public String getPersonId() {
        return personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
