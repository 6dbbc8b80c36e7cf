/*
 * Holds one user-defined field value of a person, keyed by fieldId with a display name. fieldName
 * has a setter only, so reads go by the id and the value.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

/**
 * Value of one user-defined field of a person.
 */
public class PersonUserDefinedFieldXo {

    private String fieldId;
    private String fieldName;
    private String fieldValue;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
