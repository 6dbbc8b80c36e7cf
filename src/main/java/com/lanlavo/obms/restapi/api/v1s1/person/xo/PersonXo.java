/*
 * Gathers a person as the person pages and imports send it, one object per tab: base, extension,
 * resident, authentication, access, face comparison and entrance, plus a list of user-defined
 * field values. Each part is null until set, so readers must check a part before using its fields.
 * Two string values, repeatSource and repeatAuth, sit beside the parts. Every part and the field
 * list have both a getter and a setter.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

import java.util.List;

/**
 * A person as the person pages and imports send it, one part per tab.
 */
public class PersonXo {

    /**
     * The getters return the part objects themselves, so changes made through them show in this
     * person.
     */
    private PersonBaseInfoXo baseInfo;
    private PersonExtensionInfoXo extensionInfo;
    private PersonResidentInfoXo residentInfo;
    private PersonAuthenticationInfoXo authenticationInfo;
    private PersonAccessInfoXo accessInfo;
    private PersonFaceComparisonInfoXo faceComparisonInfo;
    private PersonEntranceInfoXo entranceInfo;
    /**
     * The field values are kept in the list exactly as given, with no lookup by fieldId here.
     */
    private List<PersonUserDefinedFieldXo> userDefineFields;
    /**
     * repeatSource can only be read and repeatAuth can only be set here. Both are strings.
     */
    private String repeatSource;
    private String repeatAuth;

    public PersonBaseInfoXo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(PersonBaseInfoXo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public PersonExtensionInfoXo getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(PersonExtensionInfoXo extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public PersonResidentInfoXo getResidentInfo() {
        return residentInfo;
    }

    public void setResidentInfo(PersonResidentInfoXo residentInfo) {
        this.residentInfo = residentInfo;
    }

    public PersonAuthenticationInfoXo getAuthenticationInfo() {
        return authenticationInfo;
    }

    public void setAuthenticationInfo(PersonAuthenticationInfoXo authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
    }

    public PersonAccessInfoXo getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(PersonAccessInfoXo accessInfo) {
        this.accessInfo = accessInfo;
    }

    public PersonFaceComparisonInfoXo getFaceComparisonInfo() {
        return faceComparisonInfo;
    }

    public void setFaceComparisonInfo(PersonFaceComparisonInfoXo faceComparisonInfo) {
        this.faceComparisonInfo = faceComparisonInfo;
    }

    public PersonEntranceInfoXo getEntranceInfo() {
        return entranceInfo;
    }

    public void setEntranceInfo(PersonEntranceInfoXo entranceInfo) {
        this.entranceInfo = entranceInfo;
    }

    public List<PersonUserDefinedFieldXo> getUserDefineFields() {
        return userDefineFields;
    }

    public void setUserDefineFields(List<PersonUserDefinedFieldXo> userDefineFields) {
        this.userDefineFields = userDefineFields;
    }

    public String getRepeatSource() {
        return repeatSource;
    }

    public void setRepeatAuth(String repeatAuth) {
        this.repeatAuth = repeatAuth;
    }
}
