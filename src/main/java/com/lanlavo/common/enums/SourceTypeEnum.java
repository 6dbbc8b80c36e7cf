/*
 * Says which action created an authority task, by the integer code stored for it.
 */
package com.lanlavo.common.enums;

/**
 * What gave rise to an authority task.
 */
public enum SourceTypeEnum {

    MOVE_PERSON(1),

    BATCH_ISSUE_CARD(2),

    EDIT_PERSON(3),

    IMPORT_PERSON_FROM_DEVICE(4),

    IMPORT_PERSON_FROM_FILE(5),

    RESEND_BY_PERSONNEL_ABNORMALITY(6);

    private final Integer code;

    SourceTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
