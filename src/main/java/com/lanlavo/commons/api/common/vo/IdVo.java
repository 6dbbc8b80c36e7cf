package com.lanlavo.commons.api.common.vo;

/**
 * The id of a record just made.
 */
public class IdVo {

    /**
     * The id is held as text, whatever the type of the record's key.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
