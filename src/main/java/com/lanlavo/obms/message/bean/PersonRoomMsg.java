package com.lanlavo.obms.message.bean;

import java.util.List;

/**
 * Message body naming the persons of a change.
 */
public class PersonRoomMsg {

    /**
     * Person ids only; null until set, not an empty list.
     */
    private List<String> personIds;

    public List<String> getPersonIds() {
        return personIds;
    }

    public void setPersonIds(List<String> personIds) {
        this.personIds = personIds;
    }
}
