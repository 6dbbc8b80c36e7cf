package com.lanlavo.obms.accesscontrol.domain;

/**
 * The configuration of a door channel as the device holds it.
 */
public class DoorConfig {

    /** Direction of the first reader: 0 entry, 1 exit. */
    private Integer reader1State;

    /**
     * This is a boxed value that is null when unset, so unboxing it to int can throw.
     */
    public Integer getReader1State() {
        return reader1State;
    }

    public void setReader1State(Integer reader1State) {
        this.reader1State = reader1State;
    }
}
