/*
 * Holds, for one person id, what decides the person's device access: passage rule relations, door
 * rights, card numbers and three biometric flags. The four constructors chain, so each wider one
 * runs the narrower one first and then fills its extra fields; any field a constructor does not
 * take stays null. The person id can't change after construction, since it has a getter but no
 * setter, while the other fields can be replaced through their setters.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.person.domain.PersonDoorRight;

import java.util.List;

/**
 * What decides a person's access rights on the devices: the passage rules and door rights, the card numbers
 * (comma separated) and whether the person has fingerprints, a face and palm veins ("1"/"0").
 */
public class AuthorityPerson {

    /**
     * Set only by the constructors, and every constructor takes it.
     */
    private String personId;

    private List<PersonPassageRuleRelation> ruleRelations;

    private List<PersonDoorRight> doorRights;

    private String cardNos;

    private String hasFingerprint;

    private String hasFace;

    private String hasPalmvein;

    /**
     * Builds an entry with only the id; the lists and strings stay null until a setter fills them.
     */
    public AuthorityPerson(String personId) {
        this.personId = personId;
    }

    public AuthorityPerson(String personId, List<PersonPassageRuleRelation> ruleRelations) {
        this.personId = personId;
        this.ruleRelations = ruleRelations;
    }

    public AuthorityPerson(String personId, List<PersonPassageRuleRelation> ruleRelations, List<PersonDoorRight> doorRights) {
        this(personId, ruleRelations);
        this.doorRights = doorRights;
    }

    /**
     * Delegates to the three-argument constructor, which delegates to the two-argument one, so the
     * id, rules and door rights are set before the card and biometric fields.
     */
    public AuthorityPerson(String personId, List<PersonPassageRuleRelation> ruleRelations, List<PersonDoorRight> doorRights,
                           String cardNos, String hasFingerprint, String hasFace, String hasPalmvein) {
        this(personId, ruleRelations, doorRights);
        this.cardNos = cardNos;
        this.hasFingerprint = hasFingerprint;
        this.hasFace = hasFace;
        this.hasPalmvein = hasPalmvein;
    }

    public String getPersonId() {
        return personId;
    }

    public List<PersonPassageRuleRelation> getRuleRelations() {
        return ruleRelations;
    }

    public void setRuleRelations(List<PersonPassageRuleRelation> ruleRelations) {
        this.ruleRelations = ruleRelations;
    }

    public List<PersonDoorRight> getDoorRights() {
        return doorRights;
    }

    public void setDoorRights(List<PersonDoorRight> doorRights) {
        this.doorRights = doorRights;
    }

    public String getCardNos() {
        return cardNos;
    }

    public void setCardNos(String cardNos) {
        this.cardNos = cardNos;
    }

    public String getHasFingerprint() {
        return hasFingerprint;
    }

    public void setHasFingerprint(String hasFingerprint) {
        this.hasFingerprint = hasFingerprint;
    }

    public String getHasFace() {
        return hasFace;
    }

    public void setHasFace(String hasFace) {
        this.hasFace = hasFace;
    }
}
