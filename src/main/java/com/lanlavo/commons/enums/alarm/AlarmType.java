/*
 * Maps each alarm type to the integer code that getType returns.
 */
package com.lanlavo.commons.enums.alarm;

/**
 * Alarm type codes.
 */
public enum AlarmType {
    ALARM_EXTERNAL_ALARM(1);

    private final int type;

    AlarmType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
