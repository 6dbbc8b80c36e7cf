package com.lanlavo.iams.constant.enums;

/**
 * Base alarm types; a face alarm's type is its base plus the repository id.
 */
public enum AlarmTypeEnum {

    /**
     * Example: a match in repository 5 gives alarm type 1005.
     */
    ALARM_FACE_REPOSITORY_MATCHED(1000L),

    ALARM_FACE_PERSON_MOBILE_TYPE_START(1000000L);

    private final long type;

    AlarmTypeEnum(long type) {
        this.type = type;
    }

    public long getType() {
        return type;
    }
}
