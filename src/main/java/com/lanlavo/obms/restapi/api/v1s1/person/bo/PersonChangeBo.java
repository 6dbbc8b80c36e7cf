package com.lanlavo.obms.restapi.api.v1s1.person.bo;

import java.util.List;

/**
 * A move of persons to another organization: the new organization, the persons, the organization they are
 * moved out of (targetOrgCode) and whether its child organizations count too (containChild "1").
 */
public class PersonChangeBo {

    /**
     * The organization the persons move to.
     */
    private String orgCode;

    private String[] personIds;

    /**
     * The organization they move out of, with its children only when containChild is "1".
     */
    private String targetOrgCode;

    private String containChild;

    private List<String> mainOrgMovePersonIds;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String[] getPersonIds() {
        return personIds;
    }

    public void setPersonIds(String[] personIds) {
        this.personIds = personIds;
    }

    public String getTargetOrgCode() {
        return targetOrgCode;
    }

    public void setTargetOrgCode(String targetOrgCode) {
        this.targetOrgCode = targetOrgCode;
    }

    public String getContainChild() {
        return containChild;
    }

    public void setContainChild(String containChild) {
        this.containChild = containChild;
    }

    public List<String> getMainOrgMovePersonIds() {
        return mainOrgMovePersonIds;
    }

    public void setMainOrgMovePersonIds(List<String> mainOrgMovePersonIds) {
        this.mainOrgMovePersonIds = mainOrgMovePersonIds;
    }
}
