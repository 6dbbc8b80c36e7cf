package com.lanlavo.obms.visitor.domain;

/**
 * A visitor (a person) and the time template of its visit.
 */
public class Visitor {

    private String personId;

    /**
     * Boxed, so null when the visit has no time template.
     */
    private Long timeTemplateId;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Long getTimeTemplateId() {
        return timeTemplateId;
    }

    public void setTimeTemplateId(Long timeTemplateId) {
        this.timeTemplateId = timeTemplateId;
    }

}
