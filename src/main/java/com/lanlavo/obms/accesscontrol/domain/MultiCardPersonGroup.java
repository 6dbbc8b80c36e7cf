package com.lanlavo.obms.accesscontrol.domain;

/**
 * A person group of a multi-card setting: how many persons it has and how many of them must swipe.
 */
public class MultiCardPersonGroup {

    private Long id;
    private Long multiCardId;
    /**
     * groupCount is the group's current number of persons. groupValidCount is how many of them
     * must swipe.
     */
    private Long groupCount;
    private Long groupValidCount;

    public Long getId() {
        return id;
    }

    public Long getMultiCardId() {
        return multiCardId;
    }

    public Long getGroupCount() {
        return groupCount;
    }

    public Long getGroupValidCount() {
        return groupValidCount;
    }
}
