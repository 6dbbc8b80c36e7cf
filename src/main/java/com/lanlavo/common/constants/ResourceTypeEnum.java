package com.lanlavo.common.constants;

/**
 * Types of the resources a role is granted.
 */
public enum ResourceTypeEnum {

    /**
     * Person organizations whose persons the role may manage.
     */
    PERSON_ORGANIZATION(1),

    /**
     * Face comparison groups (face repositories) whose persons the role may watch.
     */
    FACE_WATCH_ORGANIZATION(4),

    /**
     * Access authority organizations.
     */
    ACCESS_AUTHORITY_ORGANIZATION(5);

    /**
     * Stored ids, not consecutive (1, 4, 5). Keep existing ones unchanged when adding types.
     */
    private final Integer typeId;

    ResourceTypeEnum(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getTypeId() {
        return typeId;
    }
}
