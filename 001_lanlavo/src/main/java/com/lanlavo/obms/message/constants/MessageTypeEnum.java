package com.lanlavo.obms.message.constants;

/**
 * Methods of the general messages sent to the subsystems.
 */
public enum MessageTypeEnum {
    HOUSEHOLDER_CHANGE("householderChange"),
    PERSON_GROUP_UPDATE("personGroupUpdate");

    private final String type;

    MessageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
