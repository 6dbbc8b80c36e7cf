/*
 * Holds a group id and its member entries; details starts as an empty list, so getDetails does not
 * return null unless setDetails has been given null.
 */
package com.lanlavo.obms.person.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A person group (multi-card opening) with its members.
 */
public class PersonGroup {

    private Long id;

    private List<PersonGroupDetail> details = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<PersonGroupDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PersonGroupDetail> details) {
        this.details = details;
    }
}
