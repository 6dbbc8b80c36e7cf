package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A user defined person field: its slot (1 to 10) and its name (table person_user_defined_field).
 */
public class PersonUserDefinedField {

    /**
     * Row id; requests name a field by it.
     */
    private Long id;

    private Integer fieldId;

    /**
     * 1 when the field is in use.
     */
    private Integer fieldEnable;

    private String fieldName;

    public Integer getFieldId() {
        return fieldId;
    }

    public void setFieldId(Integer fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Long getId() {
        return id;
    }

    public Integer getFieldEnable() {
        return fieldEnable;
    }
}
