/*
 * Carries one card row as a plain bean: each field has a getter and a setter, and nothing is
 * checked or converted, so the flags are kept exactly as given.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A card of a person (table card).
 */
public class Card {

    private Long id;

    /**
     * Person.handlePersonId writes this for each card in a person's list once the person gets its
     * id.
     */
    private String personId;

    private String cardNo;

    private Integer duressFlag;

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

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Integer getDuressFlag() {
        return duressFlag;
    }

    public void setDuressFlag(Integer duressFlag) {
        this.duressFlag = duressFlag;
    }

    public Integer getMainFlag() {
        return mainFlag;
    }

    public void setMainFlag(Integer mainFlag) {
        this.mainFlag = mainFlag;
    }
}
