package com.lanlavo.obms.person.domain;

/**
 * A door or lift right given to a person outside the passage rules (e.g. a visitor): the node is
 * "deviceCode$..."; node type 3 is a lift.
 */
public class PersonDoorRight {

    private String personId;

    /**
     * Starts with the device code and a dollar sign; String.split takes a regex, so split on an
     * escaped "$".
     */
    private String nodeCode;

    /**
     * An int, so an unset type reads 0, not null; 3 marks a lift right.
     */
    private int nodeType;

    /** Floors of a lift right, comma separated. */
    private String floors;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }
}
