package com.lanlavo.obms.log.type;

/**
 * Kinds of operation written to the operation log.
 */
public enum LogContentEnum {
    /**
     * Logged by name, so renaming a constant changes the logged text.
     */
    TVWALL_OPERATE,
    DOMAIN_ADD,
    DOMAIN_UPDATE,
    ACCESS_PERSON_EXPORT,
    ATTENDANCE_RECORD_EXPORT
}
