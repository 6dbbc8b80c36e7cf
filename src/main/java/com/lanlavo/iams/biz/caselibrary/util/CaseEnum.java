/*
 * Holds a record status code and case record table names in one enum; each constant fills only one
 * of code and tableName and leaves the other null.
 */
package com.lanlavo.iams.biz.caselibrary.util;

/**
 * Record states and the tables of case records.
 */
public enum CaseEnum {

    STATUS_OPEN(1, null),

    ADM_CASE_NONVEHICLE_RECORD(null, "adm_case_nonvehicle_record"),

    ADM_CASE_NONVEHICLE_FACE_RECORD(null, "adm_case_nonvehicle_face_record");

    private final Integer code;

    private final String tableName;

    CaseEnum(Integer code, String tableName) {
        this.code = code;
        this.tableName = tableName;
    }

    public Integer getCode() {
        return code;
    }

    public String getTableName() {
        return tableName;
    }
}
