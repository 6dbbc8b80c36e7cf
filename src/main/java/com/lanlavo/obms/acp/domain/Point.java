package com.lanlavo.obms.acp.domain;

/**
 * A control point: a door (type 1) or a lift point (type 2) in an area.
 */
public class Point {

    private Long id;

    private String name;

    /**
     * 1 means door and 2 means lift point. The value is boxed, so it may be null.
     */
    private Integer type;

    /**
     * Code of the area that holds the point.
     */
    private String areaCode;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
