package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A palm vein picture of a person (table palm_vein); the path is relative to the program's folder.
 */
public class PalmVein {

    private Long id;

    /**
     * Set by Person.handlePersonId like the other rows of a person.
     */
    private String personId;

    /**
     * The picture and the feature are kept apart: the picture is a path, the feature is the data
     * devices compare.
     */
    private String picture;

    /** The palm vein feature the devices compare with. */
    private String feature;

    /**
     * Hand (PalmTypeEnum code) and light (PalmStyleEnum code) of the picture or feature.
     */
    private Integer palmType;

    /**
     * Style and palm type together tell which hand under which light, as the codes above say.
     */
    private Integer style;

    /**
     * Algorithm version of the feature.
     */
    private String version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public Integer getPalmType() {
        return palmType;
    }

    public void setPalmType(Integer palmType) {
        this.palmType = palmType;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
