package com.lanlavo.ipms.v1s1.group.bean;

/**
 * A vehicle group: a parking lot entrance group or a survey group.
 */
public class CarGroup {

    private Long id;

    private String name;

    /**
     * Being int, an unset type reads as 0, which is not SURVEY (3).
     */
    private int type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
