/*
 * Carries one fingerprint row as a plain bean with the person id, a name, a duress flag, the
 * fingerprint data and a main flag; values are stored as given, with no checks.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A fingerprint of a person (table fingerprint).
 */
public class Fingerprint {

    private Long id;

    /**
     * Person.handlePersonId rewrites this for each fingerprint in a person's list when the person
     * gets its id.
     */
    private String personId;

    private String name;

    /**
     * Integer flag kept as given; nothing here limits it to particular values.
     */
    private Integer duressFlag;

    private String fingerprint;

    /**
     * 1 for the person's main fingerprint.
     */
    private Integer mainFlag;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDuressFlag() {
        return duressFlag;
    }

    public void setDuressFlag(Integer duressFlag) {
        this.duressFlag = duressFlag;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setMainFlag(Integer mainFlag) {
        this.mainFlag = mainFlag;
    }
}
