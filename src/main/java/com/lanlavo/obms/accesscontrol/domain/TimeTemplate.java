/*
 * Carries the id and name of one time template as a mutable bean, with plain getters and setters.
 */
package com.lanlavo.obms.accesscontrol.domain;

/**
 * A time template.
 */
public class TimeTemplate {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
