package com.lanlavo.obms.message.constants;

/**
 * Kinds of person change sent to the web clients and the subsystems.
 */
public enum ObmsMessageTypeEnum {
    /**
     * No explicit values; anything relying on ordinal depends on this order.
     */
    CLIENT_ADD_PERSONS,
    CLIENT_UPDATE_PERSONS,
    CLIENT_DELETE_PERSONS,
    BATCH_UPDATE_PERSON_GROUP,
    PERSON_CLEAN,
    PERSON_UPDATE
}
